/*
 * Keeps the lines of an in-progress sale in an ordered list, newest first, and derives the item
 * count and total price from them. The addCart overloads, updateCart and updateAndAddBags look
 * lines up by ware code, merge into a matching line or insert at index 0, and the in-place merges
 * cap counts at 999. Totals change only when calculate() runs, which some mutators call and others
 * leave to the caller. The updateNewFlag and updateSelected methods rewrite each line's newFlag to
 * pick the highlighted lines. beginTransaction and init switch transactionId and isInit together.
 */
package com.priberix.outergopos.bean.pay;

import android.text.TextUtils;

import com.priberix.outergopos.bean.device.AppInfo;
import com.priberix.outergopos.enums.WareType;
import com.priberix.outergopos.util.MD5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 描述：购物车
 */
public class Cart implements Serializable {
    private String cartId;
    /**
     * count and totalPrice are set by calculate() and clear(), so they go stale after any mutator
     * that skips calculate().
     */
    private int count;
    /**
     * originalPrice and discountAmount change only through their setters; calculate() and clear()
     * leave them untouched.
     */
    private long originalPrice;
    private long discountAmount;
    private long totalPrice;
    private String storeName;
    private String storeLogo;
    /**
     * 购物车内的商品集合
     * 使用同步列表，防止出现多线程情况下操作商品数据的报错问题
     */
    private List<Ware> wares = Collections.synchronizedList(new ArrayList<Ware>());
    /**
     * 交易id，由设备id和当前时间生成
     */
    private String transactionId;
    /**
     * 是否初始化状态
     */
    private boolean isInit = true;

    /**
     * 添加商品
     *
     * @param ware Ware实例
     */
    public void addCart(final Ware ware) {
        addCart(ware, false, true);
    }

    /**
     * Same as the three-argument form with isUpdate false, so the incoming count replaces the old
     * one.
     */
    public void addCart(final Ware ware, boolean isMove) {
        addCart(ware, false, isMove);
    }

    /**
     * 更新购物车中的商品
     * @param ware Ware实例
     * @param isUpdate true:累加  false:直接赋值
     * @param isMove true:移动到第一个
     */
    public void addCart(final Ware ware, boolean isUpdate, boolean isMove) {
        // Returns the first match by code; since new lines go in at index 0, that is the most
        // recently inserted line with this code.
        Ware mWare = getWareByCode(ware.getWareCode());
        if (mWare != null) {
            // Only TYPE_1 lines merge in place; any other type gets a separate new line, so
            // several lines may then share one code.
            if (mWare.getType() == WareType.TYPE_1.getType()) {
                if (isMove) {//将之前的商品移至第一个
                    // Remove and reinsert keeps the same line object while moving it to the front.
                    wares.remove(mWare);
                    wares.add(0, mWare);
                }
                if (isUpdate) {
                    // A zero incoming count counts as one unit: existing 5 plus incoming 0 gives
                    // 6, plus incoming 3 gives 8.
                    int originCount = ware.getCount() != 0 ? ware.getCount() : 1;
                    mWare.setCount(originCount + mWare.getCount());
                } else {
                    mWare.setCount(ware.getCount());
                }
                // Applies to both branches: existing 995 plus incoming 10 gives 1005, stored as
                // 999.
                if (mWare.getCount() > 999) {
                    mWare.setCount(999);
                }
                mWare.setWareName(ware.getWareName());
                mWare.setType(ware.getType());
                mWare.setDiscountPrice(ware.getDiscountPrice());
                mWare.setPrice(ware.getPrice());
                mWare.setWareCode(ware.getWareCode());
                mWare.setMatnr(ware.getMatnr());
                mWare.setUnitOffPrice(ware.getUnitOffPrice());
                mWare.setBag(ware.isBag());
                mWare.setWeight(ware.getWeight());
                mWare.setHasWeight(ware.getHasWeight());
                mWare.setRewardTypeDescList(ware.getRewardTypeDescList());
                mWare.setUuid(ware.getUuid());
            } else {
                // The new line is a copy that always starts at count 1, whatever the incoming
                // count.
                Ware _ware = new Ware();
                _ware.setWareName(ware.getWareName());
                _ware.setCount(1);
                _ware.setType(ware.getType());
                _ware.setDiscountPrice(ware.getDiscountPrice());
                _ware.setPrice(ware.getPrice());
                _ware.setWareCode(ware.getWareCode());
                _ware.setMatnr(ware.getMatnr());
                _ware.setUnitOffPrice(ware.getUnitOffPrice());
                _ware.setBag(ware.isBag());
                _ware.setWeight(ware.getWeight());
                _ware.setHasWeight(ware.getHasWeight());
                _ware.setRewardTypeDescList(ware.getRewardTypeDescList());
                _ware.setUuid(ware.getUuid());
                wares.add(0, _ware);
            }
        } else {
            // With no line for this code, the caller's own object is stored at the front with its
            // count as given.
            wares.add(0, ware);
        }
    }

    /**
     * Passes the device id joined to the current epoch milliseconds to MD5.md5, then leaves the
     * initial state until init() is called.
     */
    public void beginTransaction() {
        transactionId =
                MD5.md5(AppInfo.getInstance().getDeviceId() + System.currentTimeMillis());
        isInit = false;
    }

    public void calculate() {
        count = 0;
        totalPrice = 0;
        for (Ware ware : wares) {
            ware.calculatePrice();
            totalPrice = totalPrice + ware.getPrice() * ware.getCount();
            count += ware.getCount();
        }
    }

    /**
     * Resets cartId, count, totalPrice and the lines; transactionId and isInit are reset
     * separately by init().
     */
    public void clear() {
        cartId = null;
        totalPrice = 0;
        count = 0;
        wares.clear();
    }

    public void deleteBags() {
        // Walking backwards keeps the indices still to be visited from shifting after a removal.
        for (int i = (wares.size() - 1); i >= 0; i--) {
            Ware ware = wares.get(i);
            if (ware.isBag()) {
                wares.remove(ware);
            }
        }
        updateSelected();
    }

    /**
     * Removes by equals, then selects the first remaining line and recalculates the totals.
     */
    public void deleteCart(final Ware ware) {
        wares.remove(ware);

        updateSelected();
        calculate();
    }

    public void deleteCart(final String wareCode) {
        // Removes only the first line with this code, and leaves flags and totals unchanged. The
        // break is required: advancing the for-each after the list changed would hit the
        // iterator's fail-fast check.
        for (final Ware ware : wares) {
            if (ware.getWareCode().equals(wareCode)) {
                wares.remove(ware);
                break;
            }
        }
    }

    /**
     * TextUtils.equals treats two null uuids as equal.
     */
    public void deleteCart(final String wareCode, String uuid) {
        for (int i = 0; i < wares.size(); i++) {
            Ware ware = wares.get(i);
            if (ware.getWareCode().equals(wareCode) && TextUtils.equals(ware.getUuid(), uuid)) {
                wares.remove(ware);
                break;
            }
        }
    }

    public List<Ware> getBags() {
        // A new list holding the cart's own bag objects: removing from it leaves the cart
        // unchanged, but edits to its elements change the cart's lines.
        List<Ware> items = new ArrayList<>();
        for (Ware ware : wares) {
            if (ware.isBag()) {
                items.add(ware);
            }
        }
        return items;
    }

    public String getCartId() {
        return cartId;
    }

    public int getCount() {
        return count;
    }

    public long getDiscountAmount() {
        return discountAmount;
    }

    public long getOriginalPrice() {
        return originalPrice;
    }

    public String getStoreLogo() {
        return storeLogo;
    }

    public String getStoreName() {
        return storeName;
    }

    public long getTotalPrice() {
        return totalPrice;
    }

    public String getTransactionId() {
        return transactionId;
    }

    /**
     * A linear scan that returns null when the code is absent; every line needs a non-null code,
     * or the equals call throws.
     */
    public Ware getWareByCode(final String wareCode) {
        for (final Ware ware : wares) {
            if (ware.getWareCode().equals(wareCode)) {
                return ware;
            }
        }
        return null;
    }

    private Ware getWareByUuid(final String wareCode, String uuid) {
        for (int i = 0; i < wares.size(); i++) {
            Ware ware = wares.get(i);
            if (ware.getWareCode().equals(wareCode) && TextUtils.equals(ware.getUuid(), uuid)) {
                return ware;
            }
        }
        return null;
    }

    /**
     * Counts lines, not quantities, skipping bags and nulls. Example: milk × 3, bag × 1 and bread
     * × 1 give 2.
     */
    public int getWareTotalSkuWithoutBag() {
        int totalSku = 0;
        int size = wares.size();
        for (int i = 0; i < size; i++) {
            Ware ware = wares.get(i);
            if (ware != null && !ware.isBag()) {
                totalSku++;
            }
        }
        return totalSku;
    }

    /**
     * Returns the live list itself, not a copy.
     */
    public List<Ware> getWares() {
        return wares;
    }

    public void init() {
        isInit = true;
        transactionId = null;
    }

    public boolean isInit() {
        return isInit;
    }

    public void setCartId(final String cartId) {
        this.cartId = cartId;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public void setDiscountAmount(final long discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setInit(final boolean isInit) {
        this.isInit = isInit;
    }

    public void setOriginalPrice(final long originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setStoreLogo(final String storeLogo) {
        this.storeLogo = storeLogo;
    }

    public void setStoreName(final String storeName) {
        this.storeName = storeName;
    }

    public void setTotalPrice(final long totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setTransactionId(final String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * The given list itself becomes the cart's list.
     */
    public void setWares(final List<Ware> wares) {
        this.wares = wares;
    }

    /**
     * Marks each entry as a bag. An absent code with count 0 is skipped, an absent code with a
     * count is inserted, a present code with count 0 is removed and a present code takes the new
     * count. Returns the sum of the incoming counts. Example: A=2 (absent), B=0 (present) and C=0
     * (absent) inserts A, removes B, skips C and returns 2. The totals are not recalculated.
     */
    public int updateAndAddBags(final List<Ware> bags) {
        int bagCount = 0;

        for (int i = 0; i < bags.size(); i++) {
            Ware bag = bags.get(i);
            bag.setBag(true);
            Ware ware = getWareByCode(bag.getWareCode());

            if (ware == null) {
                if (bag.getCount() == 0) {
                    continue;
                } else {
                    addCart(bag);
                }
            } else {
                if (bag.getCount() == 0) {
                    deleteCart(bag.getWareCode());
                } else {
                    ware.setCount(bag.getCount());
                }
            }
            bagCount += bag.getCount();
        }

        return bagCount;
    }

    /**
     * 更新商品数量
     *
     * @param ware Ware实例
     */
    public void updateCart(final Ware ware) {
        updateCart(ware, true);
    }

    public void updateCart(final Ware ware, boolean calculate) {
        boolean isUpdated = false;
        // Updates every line with this code, not just the first, copying only count, discount
        // price and price.
        for (Ware _ware : wares) {
            if (_ware.getWareCode().equals(ware.getWareCode())) {
                _ware.setCount(ware.getCount());
                if (_ware.getCount() > 999) {
                    _ware.setCount(999);
                }
                _ware.setDiscountPrice(ware.getDiscountPrice());
                _ware.setPrice(ware.getPrice());

                isUpdated = true;
            }
        }

        // When nothing matched, the ware is inserted at the front and calculate() is skipped, even
        // if it was requested.
        if (!isUpdated) {
            addCart(ware);
        } else if (calculate) {
            calculate();
        }
    }

    /**
     * Touches only a line that matches both code and uuid; an absent line is not added and the
     * totals are not recalculated.
     */
    public void updateCartByUuid(final Ware ware) {
        Ware mWare = getWareByUuid(ware.getWareCode(), ware.getUuid());
        if (mWare != null) {
            mWare.setCount(ware.getCount());
            if (mWare.getCount() > 999) {
                mWare.setCount(999);
            }
            mWare.setWareName(ware.getWareName());
            mWare.setType(ware.getType());
            mWare.setDiscountPrice(ware.getDiscountPrice());
            mWare.setPrice(ware.getPrice());
            mWare.setWareCode(ware.getWareCode());
            mWare.setMatnr(ware.getMatnr());
            mWare.setUnitOffPrice(ware.getUnitOffPrice());
            mWare.setBag(ware.isBag());
            mWare.setWeight(ware.getWeight());
            mWare.setHasWeight(ware.getHasWeight());
            mWare.setRewardTypeDescList(ware.getRewardTypeDescList());
            mWare.setUuid(ware.getUuid());
        }
    }


    /**
     * 更新快速收银左侧商品列表，用于突出显示最新扫描商品
     * 现在更新最新扫描的商品列表的第一行记录
     */
    public void updateNewFlag(final Ware ware) {
        // Clears every flag and sets 1 only on the front-most line with this code.
        boolean isUpdated = false;
        for (int i = 0; i < wares.size(); i++) {
            Ware _ware = wares.get(i);
            _ware.setNewFlag(0);
            if (!isUpdated) {
                if (ware.getWareCode().equals(_ware.getWareCode())) {
                    _ware.setNewFlag(1);
                    isUpdated = true;
                }
            }
        }
    }

    /**
     * Flags each line whose code appears anywhere in bags and clears the rest.
     */
    public void updateNewFlag(List<Ware> bags) {
        for (Ware ware : wares) {
            ware.setNewFlag(0);
            for (Ware bag : bags) {
                if (bag.getWareCode().equals(ware.getWareCode())) {
                    ware.setNewFlag(1);
                }
            }
        }
    }

    /**
     * 列表重新排列，第一个选中
     */
    public void updateSelected() {
        // 更新选中状态
        boolean isFirst = false;
        // An empty list stays unchanged; otherwise only index 0 ends with flag 1.
        for (int i = 0; i < wares.size(); i++) {
            Ware _ware = wares.get(i);
            if (!isFirst) {
                // 选中第一个
                _ware.setNewFlag(1);
                isFirst = true;
            } else if (isFirst) {
                _ware.setNewFlag(0);
            }
        }
    }
}
