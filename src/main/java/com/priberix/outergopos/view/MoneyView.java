/*
 * Shows a money amount held in hundredths as text with two decimals, an optional leading minus and
 * either a currency symbol or a space. The magnitude is stored in price and the sign in negative.
 * Each setPrice call rebuilds the whole text, and refresh re-renders from those two fields after a
 * setting changes. One character, the symbol slot or the first digit, is given an absolute pixel
 * size through a span. Styled XML attributes seed the fields in init.
 */
package com.priberix.outergopos.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.priberix.outergopos.R;

import java.text.DecimalFormat;

public class MoneyView extends AppCompatTextView {

    private static final String SYMBOL = "¥";
    /**
     * Magnitude in hundredths; setPrice stores Math.abs, so the sign lives only in negative.
     */
    private long price;
    private boolean negative = false;
    private boolean symbol = false;
    /**
     * Pixel size applied through AbsoluteSizeSpan to one character; the styled dimension overrides
     * the default of 5.
     */
    private int symbolSize = 5;
    private boolean strike = false;

    public MoneyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MoneyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MoneyView);
        symbolSize = (int) a.getDimension(R.styleable.MoneyView_moneyView_symbolSize, symbolSize);
        price = a.getInt(R.styleable.MoneyView_moneyView_price, 0);
        negative = a.getBoolean(R.styleable.MoneyView_moneyView_negative, false);
        symbol = a.getBoolean(R.styleable.MoneyView_moneyView_symbol, true);
        strike = a.getBoolean(R.styleable.MoneyView_moneyView_strike, false);
        setStrike(strike);
        setPrice(price);
    }

    /**
     * 重新显示当前金额，刷新负号、符号、大小
     */
    public void refresh() {
        // Passes a negated value because setPrice derives negative from the argument's sign.
        setPrice(negative ? -price : price);
    }

    /**
     * 设置是否为负值
     */
    public void setNegative(boolean negative) {
        this.negative = negative;
        refresh();
    }

    /**
     * 设置显示的金额
     */
    public void setPrice(long price) {
        // Math.abs(Long.MIN_VALUE) stays negative, so that one input keeps a negative magnitude.
        this.price = Math.abs(price);
        if (price < 0) {
            negative = true;
        } else {
            negative = false;
        }
        int signIndex = 0;
        // Example: -12345 gives price 12345, newPrice 123.45, format "123.45" and text "-¥123.45".
        // DecimalFormat uses the default locale's separator.
        double newPrice = this.price / 100.0;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String format = decimalFormat.format(newPrice);
        String text = (negative ? "-" : "");
        if (symbol) {
            // A leading minus shifts the symbol or space to index 1, and that single character
            // gets symbolSize.
            signIndex = negative ? 1 : 0;
            text += SYMBOL;
        } else {
            signIndex = negative ? 1 : 0;
            text += " ";
        }
        text += format;
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        style.setSpan(new AbsoluteSizeSpan(symbolSize), signIndex, signIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(style);
    }

    /**
     * 设置显示的金额，不带货币符号；notSignOnly 为 true 时只显示正负号
     */
    public void setPrice(long price, boolean notSignOnly) {
        this.price = Math.abs(price);
        if (price < 0) {
            negative = true;
        } else {
            negative = false;
        }
        int signIndex = 0;
        double newPrice = this.price / 100.0;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String format = decimalFormat.format(newPrice);
        String text = (negative ? "-" : "");
        if (!notSignOnly) {
            signIndex = negative ? 1 : 0;
            text += format;
        } else {
            signIndex = negative ? 1 : 0;
            text += "";
        }

        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // Guards short text: an empty string (signIndex 0) or "-" alone (signIndex 1) gets no
        // span. Otherwise, for example, -500 with false gives "-5.00" and the size span on "5".
        if (signIndex < style.length()) {
            style.setSpan(new AbsoluteSizeSpan(symbolSize), signIndex, signIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(style);
    }

    /**
     * 设置删除线属性值
     */
    public void setStrike(boolean strike) {
        // Replaces all paint flags, keeping only anti-aliasing plus the optional strike-through.
        this.setPaintFlags(strike ? Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG : Paint.ANTI_ALIAS_FLAG);
        this.strike = strike;
    }

    public void setSymbolSize(int symbolSize) {
        this.symbolSize = symbolSize;
        // Re-renders so the new size applies to the current text straight away.
        refresh();
    }
}
