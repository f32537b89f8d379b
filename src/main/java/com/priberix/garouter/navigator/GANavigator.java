/*
 * Hosts a stack of page views in a FrameLayout and switches between them from URL strings, while
 * also acting as a page itself so navigators can nest as containers. Each navigation entry point
 * decodes the URL, applies redirects and resolves a page class through static registries. It then
 * updates the PageHolder records in pageStack along with the flow, unique and single bookkeeping,
 * and either swaps views at once or hands both pages to a GAPageAnimate whose completion runnable
 * finishes the lifecycle calls and cleanup. The registries, the single-page map, the cached
 * container navigators and the stored container history are static and shared by all instances.
 * Public entry points post their work to the main thread when called from another thread, and the
 * first navigator constructed becomes rootNavigator.
 */
package com.priberix.garouter.navigator;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priberix.appframework.R;
import com.priberix.burycode.CollectionGalleonAction;
import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gacommon.base.AndroidUtils;
import com.priberix.gacommon.base.GAReflectUtils;
import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.gacommon.base.UrlDecoder;
import com.priberix.gacommon.base.UrlInfo;
import com.priberix.gacommon.common.PageCallback;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.protocol.GAPageAnimate;
import com.priberix.garouter.protocol.GAPageAware;
import com.priberix.garouter.protocol.GAPageLifeCircle;
import com.priberix.garouter.protocol.GAPageRedirect;
import com.priberix.garouter.protocol.annotation.GAPageStyle;
import com.priberix.garouter.protocol.annotation.GAPageType;
import com.priberix.garouter.util.DimensionUtil;
import com.priberix.garouter.util.PageLaunchTimeCountUtil;
import com.priberix.gastorage.GAStorage;
import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 页面容器
 */
public class GANavigator
        extends FrameLayout
        implements GAPageAware, GAPageLifeCircle {
	/**
	 * 页面动画
	 */
	private GAPageAnimate pageAnimation;
	/**
	 * 正在执行中的动画
	 */
	private GAPageAnimate pageAnimationRunning;
	/**
	 * 当前动画的方向类型，取值见pageAnimationForwardConstant
	 */
	private int pageAnimationForward;
	
	private static final String TAG = "com.priberix.garouter.navigator.GANavigator";
	/**
	 * 嵌套式路由器
	 */
	private static ArrayList<PageHolder> GANavigatorContatiners = new ArrayList<>();
	/**
	 * Upper bound on GANavigatorContatiners, set through setGANavigatorContainerCount. While it is
	 * zero or below, openContainerOnMianThread keeps no new container in that list. Otherwise,
	 * when the list already holds this many entries, the entry at index 0 is dropped before the
	 * new one is appended.
	 */
	private static int GANavigatorContainerCount = 0;
	/**
	 * Cleared by exitNavigator or setIsNavigatorExist(false); while it is false, the next
	 * GANavigator constructed by any constructor becomes rootNavigator.
	 */
	private static boolean isNavigatorExist = false;
	public static GANavigator rootNavigator = null;// 根容器
	/**
	 * Container identifiers in visit order, loaded lazily from GAStorage under a key built from
	 * historyIdentifier. Null means not loaded yet, so several methods repeat the same load before
	 * using the list.
	 */
	private static ArrayList<String> containerHistorys = null;
	/**
	 * Suffix for the storage key of the container history; when it is empty, the global history
	 * key is used instead.
	 */
	private static String historyIdentifier = null;
	/**
	 * unique栈，以GANavigator为范围，在当前Navigator以内有效
	 */
	private ArrayList<PageHolder> pageUniqueStack = new ArrayList<>();
	/**
	 * 单例栈<br/>
	 * 生命周期与app一致
	 */
	private static HashMap<String, PageHolder> singlePageRegistry = new HashMap<>();
	/**
	 * 只注册App页面<br/>
	 * key为小写的页面名称或注册名，value为页面类
	 */
	private static HashMap<String, Class<? extends View>> pageRegistry = new HashMap<>();
	/**
	 * 注册页面动画，key为动画名称
	 */
	private static HashMap<String, Class<? extends GAPageAnimate>> pageAnimationRegistry = new HashMap<>();
	
	static {// 注册默认页面动画
		// resolveAnimation looks up the "animate" framework param in this map as given, without
		// changing its case. "pushleft" and "popright" are the keys it falls back to for forward
		// and backward moves.
		pageAnimationRegistry.put("pushleft", PageAnimatePushLeft.class);
		pageAnimationRegistry.put("popright", PageAnimatePopRight.class);
		pageAnimationRegistry.put("pushtop", PageAnimatePushTop.class);
		pageAnimationRegistry.put("popbottom", PageAnimatePopBottom.class);
		pageAnimationRegistry.put("magicmove", PageAnimateMagicMove.class);
		pageAnimationRegistry.put("fadein", PageAnimateFadeIn.class);
		pageAnimationRegistry.put("fadeout", PageAnimateFadeOut.class);
	}
	
	/**
	 * 重定向页面
	 */
	private static HashMap<String, String> redirectRegistry = new HashMap<>();
	/**
	 * 重定向管理
	 */
	private static GAPageRedirect gaPageRedirect;
	
	/**
	 * Returns the live map, so entries put through it take effect for later redirects just like
	 * those added with registRedirect.
	 */
	public static HashMap<String, String> getRedirectRegistry() {
		return redirectRegistry;
	}
	
	public static GAPageRedirect getRedirectManager() {
		return gaPageRedirect;
	}
	
	public static HashMap<String, Class<? extends View>> getPageRegistry() {
		return pageRegistry;
	}
	
	/**
	 * 按照key:value格式重定向页面
	 *
	 * @param redirect
	 */
	public static void registRedirect(HashMap redirect) {
		// Adds every entry of the map, replacing any existing target for the same key. Keys are
		// matched against the decoded urlPath in forwardOnMainThread and replaceOnMainThread.
		redirectRegistry.putAll(redirect);
	}
	
	/**
	 * 注册单个重定向页面
	 *
	 * @param from
	 * @param to
	 */
	public static void registRedirect(String from, String to) {
		redirectRegistry.put(from, to);
	}
	
	/**
	 * 注册重定向Manager，该管理器的优先级比registredirect方式优先级要高
	 */
	public static void registRedirectManager(GAPageRedirect redirect) {
		// The manager runs before the static redirect map in forward and replace, and on a
		// target's replaceStateUrl in backwardFromTo. Whatever URL it returns is used in place of
		// the original, and an empty result stops the navigation.
		gaPageRedirect = redirect;
	}
	
	/**
	 * 注册不同协议类型的页面控制器
	 */
	private static HashMap<String, Class> pageProtocol = new HashMap<>();
	/**
	 * Pages of this navigator from bottom (index 0) to top (last). Page positions handed to pages
	 * are 1-based, so with three holders the top normally has pagePos 3.
	 */
	private ArrayList<PageHolder> pageStack = new ArrayList<>();
	/**
	 * Holders marked by pushFlow, with the latest last; each is also in pageStack. popflow, and
	 * backward with the popflow flag, return to the last one. Removing or replacing a marked
	 * holder moves its mark to the holder just below it.
	 */
	private ArrayList<PageHolder> pageFlowStack = new ArrayList<>();
	/**
	 * Reusable page instances keyed by page class, at most 12 classes. resolvePage takes instances
	 * from it and puts them in only when the listener's shouldCacheAppPage returns true for the
	 * URL, and destroyPage drops the class entry otherwise.
	 */
	private LruCache<Class, View> pageCache = new LruCache<>(12);
	private Context context = null;
	/**
	 * Navigator whose stack holds this one as a page, set through setNavigator. Going back from
	 * the bottom of this stack, and any openContainer call, are passed on to it.
	 */
	public GANavigator gaNavigatorParent;
	private int screenWidth = 0;
	private int screenHeight = 0;
	
	/**
	 * Hooks for the app, called in this order during a forward: shouldForwardTo can veto after
	 * redirects, shouldOverridePageClass picks the page class before the registries,
	 * initPageArguments runs once the instance exists and before URL params are set, and
	 * onPageWillChangeTo and onPageDidChangedTo bracket the switch. canNotForward reports a page
	 * or animation that could not be resolved. shouldCacheAppPage controls both reuse from
	 * pageCache and whether destroyPage leaves a page alive.
	 */
	public interface NavigatorListener {
		/**
		 * 是否允许跳转到某个页面
		 *
		 * @param targetUrl 要跳转到的目标页面
		 * @return
		 */
		boolean shouldForwardTo(String targetUrl, UrlInfo info);
		
		/**
		 * 页面将要切换到url
		 *
		 * @param url 新页面的url
		 */
		void onPageWillChangeTo(String url);
		
		/**
		 * 页面已切换到url
		 *
		 * @param url 新页面的url
		 */
		void onPageDidChangedTo(String url);
		
		/**
		 * 是否应该替换某个页面为另一个页面<br/>
		 * 通用方法,当某些类的实现更改时，可以采用这种方式来在特定page中替换解析协议的实现类
		 *
		 * @param url 要跳转到的url
		 * @return 返回null或应用层未重写的类的处理类
		 */
		Class shouldOverridePageClass(String url);
		
		/**
		 * 初始化页面参数<br/>
		 * 可以通过listener给新页面设置参数
		 *
		 * @param fromPage
		 * @param toPage
		 */
		void initPageArguments(View fromPage, View toPage);
		
		/**
		 * 通过给定的url页面不能被成功转向
		 *
		 * @param url
		 */
		void canNotForward(String url);
		
		/**
		 * 不能开启容器
		 *
		 * @param identifier
		 */
		void canNotOpenContainer(String identifier);
		
		/**
		 * 某个页面是否应该被缓存
		 *
		 * @param url
		 * @return
		 */
		boolean shouldCacheAppPage(String url);
	}
	
	/**
	 * 路由事件监听
	 */
	private NavigatorListener navigatorListener;
	/**
	 * These maps and the fields below describe this navigator as a page of its parent; the
	 * parent's prepareNewPage fills them through the GAPageAware setters.
	 */
	protected Map<String, String> navigatorParams = new HashMap<String, String>();// 表示此页面的参数
	protected Map<String, String> frameworkParams = new HashMap<String, String>();// 表示此页面的参数
	public Map<String, Object> pageContextsParams = new HashMap<String, Object>();// 表示此页面的某些不易于在url进行传递的参数
	public Map<String, Object> orginalContextsParams = new HashMap<String, Object>();// 表示此页面的某些不易于在url进行传递的参数
	/**
	 * 路由页面地址
	 */
	protected String pageUrl;
	/**
	 * 路由页面名称
	 */
	protected String pageName;
	/**
	 * 当前页面在navigator中的位置（从1开始）
	 */
	protected int pagePos;
	/**
	 * 上个页面的url
	 */
	protected String prePageUrl;
	/**
	 * 上个页面在navigator中的位置
	 */
	protected int prepos;
	/**
	 * 专门用于某些情况下的页面替换
	 */
	public String replaceStateUrl;
	protected PageCallback pageCallback = null;
	/**
	 * 是否将生命周期分发给栈顶子页面，默认不分发
	 */
	private boolean childLifeAllow = false;
	/**
	 * 控制此Navigator是否拦截动画中的各种触控<br/>
	 */
	private boolean interceptTouch = false;
	
	/**
	 * The first navigator created while isNavigatorExist is false becomes rootNavigator; later
	 * ones are plain instances until exitNavigator resets the flag.
	 */
	public GANavigator(Context context) {
		super(context);
		this.context = context;
		if (!isNavigatorExist) {
			isNavigatorExist = true;
			rootNavigator = this;
		}
	}
	
	/**
	 * interceptTouch is set while a transition is being set up or animated, and is cleared in the
	 * animation's completion runnable, so during that time child pages receive no touch events.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (interceptTouch) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	public GANavigator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		if (!isNavigatorExist) {
			isNavigatorExist = true;
			rootNavigator = this;
		}
	}
	
	View containerBarView;
	View mContianerRedPoint = null;
	public String identifier = null;
	RelativeLayout mContainerBarLayout = null;
	
	/**
	 * Builds a container navigator for openContainerOnMianThread. With isContianer false it would
	 * forward to url straight away; with true, the caller fills the stack later. The url's
	 * "hideContainerBar" framework param suppresses the bar unless it is missing, empty or exactly
	 * "false".
	 */
	private GANavigator(Context context, String url, boolean isContianer) {
		super(context);
		this.context = context;
		if (!isNavigatorExist) {
			isNavigatorExist = true;
			rootNavigator = this;
		}
		if (!isContianer) {
			forward(url);
		}
		String hideContainerBar = UrlDecoder.decodeUrl(url).frameworkParams.get("hideContainerBar");
		if (TextUtils.isEmpty(hideContainerBar) || "false".equals(hideContainerBar)) {
			containerBarView = LayoutInflater.from(context).inflate(R.layout.container_view, null, true);
			mContainerBarLayout = (RelativeLayout) containerBarView.findViewById(R.id.container_bar_layout);
			ImageView flowIndicator = (ImageView) containerBarView.findViewById(R.id.container_point);
			ImageView close = (ImageView) containerBarView.findViewById(R.id.container_close);
			mContianerRedPoint = containerBarView.findViewById(R.id.continer_red_point);
			final GANavigator navigator = this;
			// Both listeners read the top page at click time, so the action goes to whichever page
			// is on top then, and only if that page implements GAPageAware.
			flowIndicator.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					GALog.d("点击了 point");
					if (navigator.getTopPage() instanceof GAPageAware) {
						((GAPageAware) navigator.getTopPage()).containerMoreAction();
					}
				}
			});
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					GALog.d("点击了 close");
					if (navigator.getTopPage() instanceof GAPageAware) {
						((GAPageAware) navigator.getTopPage()).containerCloseAction();
					}
				}
			});
			// The bar is pushed below the status bar by its height plus 8dp converted to pixels.
			int statusBarHeight = DimensionUtil.getStatusBarHeight(getContext());
			containerBarView.setPadding(0, statusBarHeight + AndroidUtils.dip2px(context, 8), 0, 0);
			// Added before any page; addPageToTree removes and re-adds it after every page so it
			// stays the topmost child.
			addView(containerBarView);
		}
	}
	
	/**
	 * 设置容器使用红点
	 *
	 * @param haveValue
	 */
	public void showBarPoint(boolean haveValue) {
		// INVISIBLE hides the dot but keeps its space in the bar layout; without a bar, nothing
		// happens.
		if (mContianerRedPoint != null) {
			mContianerRedPoint.setVisibility(haveValue ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	/**
	 * 解析界面之间的动画过渡
	 *
	 * @param info
	 * @param isForward
	 * @return
	 */
	private GAPageAnimate resolveAnimation(UrlInfo info, boolean isForward) {
		// Builds the transition for a move from the "animate" and "animateDelay" framework params.
		// A missing key falls back to pushleft or popright depending on direction, and the literal
		// "null" returns null so callers switch pages at once. An unregistered key ends in a
		// RuntimeException, which callers catch and report through canNotForward.
		String animateKey = null;
		long animateDelayTime = 0;
		if (info != null) {
			animateKey = info.frameworkParams.get("animate");
			String animateDelay = info.frameworkParams.get("animateDelay");
			if (!TextUtils.isEmpty(animateDelay)) {
				try {
					// animateDelay is given in seconds: "0.5" becomes 500 ms and "1.25" becomes
					// 1250 ms. Text that does not parse is logged and leaves the delay at 0.
					animateDelayTime = (long) (Float.valueOf(animateDelay) * 1000);
					GALog.d("animateDelayTime is:" + animateDelayTime);
				} catch (Exception e) {
					GALog.d("animatedelayTime translate error:" + e.getMessage());
				}
			}
		}
		if (animateKey == null) {
			animateKey = isForward ? "pushleft" : "popright";
		}
		GALog.d("animateKey is:" + animateKey);
		if ("null".equals(animateKey)) {
			return null;
		}
		Class<? extends GAPageAnimate> animateClass = pageAnimationRegistry.get(animateKey);
		GAPageAnimate animate;
		try {
			// An unknown key gives a null class here, so this call throws and is turned into the
			// RuntimeException below.
			animate = animateClass.newInstance();
			animate.setDelay(animateDelayTime);
		} catch (Throwable e) {
			CollectionTryCatchInfo.collectCatchException(e);
			throw new RuntimeException("Can not resolve animation for key:" + animateKey);
		}
		return animate;
	}
	
	/**
	 * 将页面添加到Container并使之显示
	 *
	 * @param page
	 */
	private void addPageToTree(View page) {
		// A page that already has a parent is only raised within that parent with bringToFront;
		// otherwise it is added to fill the navigator. Null is ignored.
		if (page == null) {
			return;
		}
		ViewGroup parent = (ViewGroup) page.getParent();
		if (parent != null) {
			page.bringToFront();
		} else {
			addView(page, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		// Re-adding the container bar after the page keeps it above every page, including the one
		// just raised.
		if (containerBarView != null) {
			removeView(containerBarView);
			addView(containerBarView);
			containerBarView.bringToFront();
		}
	}
	
	/**
	 * 取出缓存中的页面实例
	 *
	 * @param pageCls
	 * @param url
	 * @return
	 */
	private View getResusePageInstance(Class pageCls, String url) {
		// Takes the cached instance for the class out of pageCache so it cannot be handed out
		// twice. Returns null when a listener declines caching for this URL.
		if (navigatorListener != null && !navigatorListener.shouldCacheAppPage(url)) {
			return null;
		}
		View page = pageCache.get(pageCls);
		if (page != null) {
			pageCache.remove(pageCls);
		}
		return page;
	}
	
	/**
	 * 创建page并解析URL中携带的相关参数<br/>
	 * 初加载时调用onpageinit方法
	 *
	 * @param info
	 * @param callback
	 * @return
	 */
	private PageHolder resolvePage(UrlInfo info, PageCallback callback) {
		// Resolves and prepares the page for a decoded URL, or returns null. The class comes first
		// from the listener's override, then from pageProtocol by lowercased protocol, then, for
		// the exact protocol "app", from pageRegistry by lowercased page name, and finally from
		// Class.forName on the page name as written. An empty protocol or page name returns null,
		// although the override has already been asked by then.
		Class processCls = null;
		View fromPage = null;
		PageHolder pageHolder = null;
		String url = info.urlOrigin;
		fromPage = getTopPage();
		
		if (navigatorListener != null) {
			processCls = navigatorListener.shouldOverridePageClass(url);
		}
		
		if (!TextUtils.isEmpty(info.protocol) && !TextUtils.isEmpty(info.pageName)) {
			if (processCls == null) {
				processCls = pageProtocol.get(info.protocol.toLowerCase());
			}
			
			if (processCls == null && "app".equals(info.protocol)) {
				processCls = pageRegistry.get(info.pageName.toLowerCase());
				if (processCls == null) {
					try {
						processCls = Class.forName(info.pageName);
					} catch (ClassNotFoundException e1) {
						GALog.d("Cannot resolve Page for url:" + url);
						return null;
					}
				}
			}
		} else {
			GALog.d("error protocol or pageName= null");
			return null;
		}
		
		if (processCls == null) {
			return null;
		}
		
		try {
			View newPage = null;
			// pageReused stays true for an instance taken from the cache or the single registry,
			// and becomes false only when a new instance is built. It later decides whether
			// onPageInit and onPageDidLoad run.
			boolean pageReused = true;
			boolean resuse = false;
			if (navigatorListener != null && navigatorListener.shouldCacheAppPage(url)) {
				resuse = true;
			}
			if (resuse) {
				newPage = pageCache.get(processCls);
				// The cached instance is dropped in favour of a new one when a holder below the
				// top of the stack already shows it. The loop checks indexes 0 to size-2, so with
				// holders [A, B, C] it compares against A and B.
				for (int i = 0; newPage != null && i < pageStack.size() - 1; i++) {
					if (pageStack.get(i).pageInstance == newPage) {
						newPage = null;
					}
				}
			}
			
			// Without a GAPageStyle annotation the page is standard, and neither the unique nor
			// the single handling applies.
			GAPageType loadType = GAPageType.standard;
			if (processCls.isAnnotationPresent(GAPageStyle.class)) {
				GAPageStyle anno = (GAPageStyle) processCls.getAnnotation(GAPageStyle.class);
				loadType = anno.getPageType();
			}
			
			// Opening a unique page first destroys every unique page this navigator still holds
			// and takes them out of pageStack. A flow mark on a removed holder moves to the holder
			// just below it: with stack [A, U, B] and U marked, A becomes marked.
			if (loadType == GAPageType.unique) {
				for (PageHolder holder : pageUniqueStack) {
					if (pageFlowStack.contains(holder)) {
						pageFlowStack.remove(holder);
						int prePos = pageStack.indexOf(holder);
						if (prePos >= 1) {
							PageHolder preHolder = pageStack.get(prePos - 1);
							if (!pageFlowStack.contains(preHolder)) {
								pageFlowStack.add(preHolder);
							}
						}
					}
					destroyPage(holder.pageInstance);
					pageStack.remove(holder);
				}
				pageUniqueStack.clear();
			}
			
			// A single page already registered (the registry is shared by all navigators) is
			// reused. Its holder leaves this stack, moving any flow mark down as above, and its
			// instance becomes the new page, which keeps pageReused true.
			if (loadType == GAPageType.single) {
				PageHolder find = singlePageRegistry.get(info.pageName.toLowerCase());
				if (find != null) {
					if (pageFlowStack.contains(find)) {
						pageFlowStack.remove(find);
						int prePos = pageStack.indexOf(find);
						if (prePos >= 1) {
							PageHolder preHolder = pageStack.get(prePos - 1);
							if (!pageFlowStack.contains(preHolder)) {
								pageFlowStack.add(preHolder);
							}
						}
					}
					pageStack.remove(find);
					newPage = find.pageInstance;
				}
			}
			
			// Page classes need a public constructor taking a Context; if it is missing, the
			// exception is caught below and the method returns null. A new instance enters
			// pageCache only when caching is on for this URL.
			if (newPage == null) {
				Constructor cons = processCls.getConstructor(Context.class);
				newPage = (View) cons.newInstance(getContext());
				if (resuse) {
					pageCache.put(processCls, newPage);
				}
				pageReused = false;
			} else {
				// A reused instance may still be attached to a previous parent; it is detached
				// here so it can be added to this navigator later.
				ViewParent parent = newPage.getParent();
				if (parent != null) {
					((ViewGroup) parent).removeView(newPage);
				}
			}
			// 设置跳转前后页面的参数
			if (navigatorListener != null) {
				navigatorListener.initPageArguments(fromPage, newPage);
			}
			
			// Measures and lays the page out at the navigator's size before params and lifecycle
			// calls run. Before the first layout that size is 0, so the display size is used
			// instead.
			int width = this.getWidth();
			int height = this.getHeight();
			if (width <= 0 || height <= 0) {
				DisplayMetrics dm = this.getResources().getDisplayMetrics();
				width = dm.widthPixels;
				height = dm.heightPixels;
			}
			
			int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			newPage.measure(widthSpec, heightSpec);
			newPage.layout(0, 0, width, height);
			Set<Entry<String, String>> pairset = info.params.entrySet();
			Iterator<Entry<String, String>> pairs = pairset.iterator();
			while (pairs.hasNext()) {
				Entry<String, String> pair = pairs.next();
				String key = pair.getKey();
				String value = pair.getValue();
				// Empty values and the text "null" (any case) are skipped. Other url params are
				// set by reflection through the page's setter of the same name, else its field.
				if (!TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value)) {
					// 通过反射设置变量的值
					GALog.d("set " + key + "=" + value + " ---->" + GAReflectUtils.setBasicPropertyValue(newPage, key, value));
				}
			}
			// Unique pages join pageUniqueStack for the next unique open to clear. Single pages
			// are stored under their lowercased name, replacing any earlier holder for that name.
			pageHolder = prepareNewPage(newPage, info, pageReused, callback);
			if (loadType == GAPageType.unique) {
				pageUniqueStack.add(pageHolder);
			} else if (loadType == GAPageType.single) {
				singlePageRegistry.put(info.pageName.toLowerCase(), pageHolder);
			}
			// onPageInit runs only for a newly built instance. The launch timer started here is
			// stopped in forwardOnMainThread's immediate path or at the end of an animated
			// transition, when the page gets onPageDidLoad.
			if (!pageReused && newPage instanceof GAPageLifeCircle) {
				PageLaunchTimeCountUtil.PageLaunchTimeCountStart(url);
				((GAPageLifeCircle) newPage).onPageInit();
			}
		} catch (Throwable e) {
			// Any failure while building or preparing the page, including reflection and listener
			// errors, is reported and turns into a null result, which callers pass on through
			// canNotForward.
			CollectionTryCatchInfo.collectCatchException(e);
			e.printStackTrace();
			Throwable innerException = e.getCause();
			if (innerException != null) {
				innerException.printStackTrace();
			}
			GALog.d("init page failed due to expection for url:" + url);
			return null;
		}
		return pageHolder;
	}
	
	/**
	 * 销毁页面
	 *
	 * @param page
	 */
	private void destroyPage(View page) {
		// When the listener wants the page's URL cached, the page is left alive for reuse and
		// nothing else happens. Otherwise its class entry is dropped from pageCache and
		// onPageDestroy is called, except for a page that is a cached container held in
		// GANavigatorContatiners, which stays alive for a later openContainer. Without a listener,
		// or for a page that is not GAPageAware, the caching check is skipped.
		if (page == null) {
			return;
		}
		boolean reuse = false;
		if (navigatorListener != null && page instanceof GAPageAware) {
			GAPageAware aware = (GAPageAware) page;
			reuse = navigatorListener.shouldCacheAppPage(aware.getPageUrl());
		}
		if (reuse == false) {
			View pageView = pageCache.get(page.getClass());
			if (pageView != null) {
				pageCache.remove(page.getClass());
			}
			for (PageHolder holder : GANavigatorContatiners) {
				if (holder.pageInstance == page) {
					return;
				}
			}
			if (page instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) page).onPageDestroy();
			}
		}
	}
	
	/**
	 * 将堆栈弹出到指定页面为止
	 *
	 * @param page
	 * @param noDestroyPage
	 */
	private void popPageFromStackTo(View page, View noDestroyPage) {
		// Removes holders from the top until page is on top, destroying each one except
		// noDestroyPage, which callers pass for the page still visible during the transition. If
		// page is not in the stack, the loop empties it. Each removed holder also loses its flow
		// mark, its unique record and the static single registry entry for its page name.
		while (getTopPage() != page && pageStack.size() > 0) {
			PageHolder holder = pageStack.remove(pageStack.size() - 1);
			if (holder.pageInstance != noDestroyPage) {
				destroyPage(holder.pageInstance);
			}
			// autoPopFlowIfMatch drops the mark only when it is the latest one; the contains check
			// after it also catches a mark further down the flow stack.
			autoPopFlowIfMatch(holder);
			if (pageFlowStack.contains(holder)) {
				pageFlowStack.remove(holder);
			}
			
			if (pageUniqueStack.contains(holder)) {
				pageUniqueStack.remove(holder);
			}
			
			if (!TextUtils.isEmpty(holder.pageName)) {
				if (singlePageRegistry.containsKey(holder.pageName.toLowerCase())) {
					singlePageRegistry.remove(holder.pageName.toLowerCase());
				}
			}
		}
		// Arriving at the target consumes the target's own flow mark, so a later popflow goes to
		// the mark before it.
		if (getTopPage() == page) {
			if (pageFlowStack.contains(getTopPageHolder())) {
				pageFlowStack.remove(getTopPageHolder());
			}
		}
	}
	
	/**
	 * 若存在，自动删除跟自身相关的pageHolder
	 *
	 * @param holder
	 */
	private void autoPopFlowIfMatch(PageHolder holder) {
		if (pageFlowStack.size() == 0) {
			return;
		}
		PageHolder lastHolder = pageFlowStack.get(pageFlowStack.size() - 1);
		if (lastHolder == holder) {
			pageFlowStack.remove(pageFlowStack.size() - 1);
		}
	}
	
	/**
	 * Wraps the page in a new holder and gives the page the same URL data through GAPageAware. The
	 * cast requires every page to implement GAPageAware; inside resolvePage, a page that does not
	 * ends in the caught exception and a null result.
	 */
	private PageHolder prepareNewPage(View newPage, UrlInfo info, boolean pageReused, PageCallback callback) {
		GALog.d("prepare page : %s", newPage == null ? null : newPage.getClass());
		PageHolder pageHolder = new PageHolder();
		pageHolder.pageInstance = newPage;
		pageHolder.pageUrl = info.url;
		pageHolder.pageCallback = callback;
		pageHolder.pageParams = info.params;
		pageHolder.frameworkParams = info.frameworkParams;
		pageHolder.pageContextsParams = info.pageContextParams;
		pageHolder.prePos = info.prePos;
		pageHolder.prePageUrl = info.prePageUrl;
		pageHolder.pagePos = info.pagePos;
		pageHolder.pageName = info.pageName;
		pageHolder.pageReused = pageReused;
		pageHolder.originalContextsParams = info.pageContextParams;
		
		GAPageAware aware = (GAPageAware) newPage;
		aware.setPageUrl(info.url);
		aware.setPageName(info.pageName);
		aware.setPageParams(info.params);
		aware.setFrameworkParams(info.frameworkParams);
		aware.setPageContextsParams(info.pageContextParams);
		aware.setPageCallback(callback);
		aware.setPrePageUrl(info.prePageUrl);
		aware.setPagePos(info.pagePos);
		aware.setPrepos(info.prePos);
		aware.setPageReused(pageReused);
		aware.setOriginalPageContextsParams(info.pageContextParams);
		
		if (newPage instanceof GAPageAware) {
			aware.setNavigator(this);
		}
		
		// replaceStateUrl is read from the URL params first, and from the framework params only if
		// that is empty; backwardFromTo later rebuilds this page from it when going back to it. It
		// is set only when the URL had params, and is set to null when neither source has a value.
		if (info.params != null && info.params.size() > 0) {
			String replaceStateUrl = info.params.get("replaceStateUrl");
			if (TextUtils.isEmpty(replaceStateUrl)) {
				replaceStateUrl = info.frameworkParams.get("replaceStateUrl");
			}
			if (replaceStateUrl != null) {
				aware.setReplaceStateUrl(replaceStateUrl);
			} else {
				aware.setReplaceStateUrl(null);
			}
		}
		return pageHolder;
	}
	
	/**
	 * 是否展示Container
	 *
	 * @param info
	 * @return
	 */
	private boolean isShowContainerBar(UrlInfo info) {
		if (info != null) {
			String jump = info.frameworkParams.get("container");
			if (jump != null && "true".equals(jump)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 是否执行jump操作
	 *
	 * @param info
	 * @return
	 */
	private boolean isJumpEnable(UrlInfo info) {
		// Like the other flag readers here, accepts only the exact value "true". "TRUE", "1" or a
		// missing param count as false, and so does a null info.
		if (info != null) {
			String jump = info.frameworkParams.get("jump");
			if (jump != null && "true".equals(jump)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 是否执行pushFlow操作
	 *
	 * @param info
	 * @return
	 */
	private boolean isPushEnable(UrlInfo info) {
		if (info != null) {
			String jump = info.frameworkParams.get("pushflow");
			if (jump != null && "true".equals(jump)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 是否执行replace操作
	 *
	 * @param info
	 * @return
	 */
	private boolean isReplaceEnable(UrlInfo info) {
		if (info != null) {
			String jump = info.frameworkParams.get("replace");
			if (jump != null && "true".equals(jump)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 是否执行popFlow操作
	 *
	 * @param info
	 * @return
	 */
	private boolean isPopEnable(UrlInfo info) {
		if (info != null) {
			String jump = info.frameworkParams.get("popflow");
			if (jump != null && "true".equals(jump)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Direction of the pending or running transition, stored in pageAnimationForward. The
	 * completion runnable treats forward, jump, replace and container alike (the literals 0, 4, 3
	 * and 2 there are these values). Only back is handled differently: reversed stacking, backward
	 * lifecycle calls and a stack pop.
	 */
	interface pageAnimationForwardConstant {
		int back = 1;
		int jump = 2;
		int replace = 3;
		int container = 4;
		int forward = 0;
	}
	
	/**
	 * 执行动画
	 *
	 * @param isFirstLoadPage 新页面是否首次加载
	 * @param callback
	 * @param fromPage 动画开始前的页面
	 * @param newPage
	 */
	private void performPageAnimation(boolean isFirstLoadPage, final AnimateCallback callback, final View fromPage, final View newPage) {
		// Starts the prepared pageAnimation between two pages; callers must set pageAnimation and
		// pageAnimationForward first, and without an animation it returns at once. The children
		// present now, including the old page and the container bar, are recorded and removed when
		// the animation ends. This is why the completion callbacks of forward, jump, replace and
		// backward add the container bar again.
		synchronized (this) {
			if (pageAnimation == null) {
				return;
			}
			interceptTouch = true;// 锁定用户的所有操作，解锁时自动还原
			final List<View> childViewList = new ArrayList<>();
			for (int i = 0; i < getChildCount(); i++) {
				childViewList.add(getChildAt(i));
			}
			// Going forward, the new page is added last so it draws on top. Going back, the
			// leaving page stays on top so the transition plays over the page being returned to.
			if (pageAnimationForward == pageAnimationForwardConstant.forward || pageAnimationForward == pageAnimationForwardConstant.container || pageAnimationForward == pageAnimationForwardConstant.replace || pageAnimationForward == pageAnimationForwardConstant.jump) {
				addPageToTree(fromPage);
				addPageToTree(newPage);
			} else {
				addPageToTree(newPage);
				addPageToTree(fromPage);
			}
			// Runs when the animation ends: it unlocks touches, drops the old views, sends the
			// did-callbacks to the new page and then the old one, and tells the listener. It then
			// pops the stack for back, reloads for back or container, and finally calls the
			// caller's callback.
			pageAnimation.animate(fromPage, newPage, new Runnable() {
				@Override
				public void run() {
					// 恢复用户的操作
					interceptTouch = false;
					
					// 处理切换前的View
					for (View v : childViewList) {
						removeView(v);
					}
					
					// 移除旧页面
					if (newPage != fromPage) {
						removePageFromTree(fromPage);
					}
					if (newPage != null && newPage instanceof GAPageLifeCircle) {
						if (pageAnimationForward == 0 || pageAnimationForward == 4 || pageAnimationForward == 3 || pageAnimationForward == 2) {
							((GAPageLifeCircle) newPage).onPageDidForwardToMe();
						} else {
							((GAPageLifeCircle) newPage).onPageDidBackwardToMe();
						}
						if (isFirstLoadPage) {
							((GAPageLifeCircle) newPage).onPageDidLoad();
							if (newPage instanceof GAPageAware) {
								GAPageAware aware = (GAPageAware) newPage;
								PageLaunchTimeCountUtil.PageLaunchTimeCountEnd(aware.getPageUrl());
							}
						}
						((GAPageLifeCircle) newPage).onPageDidShown();
					}
					
					if (fromPage != null && fromPage instanceof GAPageLifeCircle) {
						if (pageAnimationForward == 0 || pageAnimationForward == 4 || pageAnimationForward == 3 || pageAnimationForward == 2) {
							((GAPageLifeCircle) fromPage).onPageDidForwardFromMe();
						} else {
							((GAPageLifeCircle) fromPage).onPageDidBackwardFromMe();
						}
						((GAPageLifeCircle) fromPage).onPageDidHidden();
					}
					
					if (navigatorListener != null && newPage != null && newPage instanceof GAPageAware) {
						GAPageAware aware = (GAPageAware) newPage;
						navigatorListener.onPageDidChangedTo(aware.getPageUrl());
					}
					
					// For back, the stack is popped down to the new page. backwardFromTo has
					// normally popped it already, in which case this only clears the new top's
					// flow mark.
					if (pageAnimationForward == pageAnimationForwardConstant.back) {
						popPageFromStackTo(newPage, null);
					}
					
					if (newPage != null && newPage instanceof GAPageLifeCircle) {
						GAPageLifeCircle lifeCircle = (GAPageLifeCircle) newPage;
						if (pageAnimationForward == pageAnimationForwardConstant.back || pageAnimationForward == pageAnimationForwardConstant.container) {
							lifeCircle.pageReload();
						}
					}
					
					pageAnimationRunning = null;
					if (pageAnimationForward == pageAnimationForwardConstant.forward || pageAnimationForward == pageAnimationForwardConstant.container) {
						if (callback != null) {
							callback.animateFinish();
						}
					} else {
						if (callback != null) {
							callback.animateFinish();
						}
					}
					GALog.d("FINISH PAGE ANIMATION");
				}
			});
			// pageAnimationRunning lets cancelCurrentAnimation and triggerAnimation reach this
			// animation. pageAnimation is cleared so a later call without a newly prepared
			// animation does nothing.
			pageAnimationRunning = pageAnimation;
			pageAnimation = null;
		}
	}
	
	/**
	 * 移除page
	 *
	 * @param page
	 */
	private void removePageFromTree(View page) {
		removeView(page);
	}
	
	/**
	 * 页面前进
	 *
	 * @param url
	 */
	@SuppressWarnings("boxing")
	private void forwardOnMainThread(String url, boolean inNavigator, PageCallback callback, Map<String, Object> pageContextsParams) {
		// 首先经过重定向管理器
		if (gaPageRedirect != null) {
			// Main-thread body of forward. The steps run in order: redirect manager, empty check,
			// cancel the running animation, decode, static redirect map, listener veto, the jump
			// flag, position bookkeeping, page and animation resolution, popflow, pushflow,
			// replace, push, and finally the page switch.
			url = gaPageRedirect.pageRedirectForUrl(url, pageContextsParams);
		}
		
		GALog.d("test callback : " + callback);
		GALog.d("recive forward request url:%s", url);
		
		if (TextUtils.isEmpty(url)) {
			return;
		}
		
		cancelCurrentAnimation();
		UrlInfo decodedInfo = UrlDecoder.decodeUrl(url);
		GALog.d("decode UrlInfo :\n%s", decodedInfo);
		// A redirect replaces the path part and keeps the rest of the URL, joined with the right
		// separator. If url is "a/b?x=1" and its urlPath is "a/b", appendUrl is "?x=1"; a native
		// target "c/d" gives "c/d?x=1", and "c/d?y=2" gives "c/d?y=2&x=1". A tail of one
		// character, such as a lone "?", is appended unchanged.
		if (redirectRegistry.containsKey(decodedInfo.urlPath)) {
			String redirect = redirectRegistry.get(decodedInfo.urlPath);
			String appendUrl = url.substring(decodedInfo.urlPath.length());
			// For an http target containing '#', the separator depends on the part after the first
			// '#'. If there is no ':' in it, the tail is joined with ':', so a target ending in
			// "#p" becomes "#p:x=1"; otherwise the tail is joined with '&'.
			if (redirect.contains("#") && redirect.startsWith("http")) {// 如果是h5重定向，则必须以#为标识，否则认为是原生
				String hPart = redirect.substring(redirect.indexOf("#") + 1);
				if (appendUrl.length() > 1 && (appendUrl.startsWith("?") || appendUrl.startsWith(":"))) {
					if (!hPart.contains(":")) {
						appendUrl = ":" + appendUrl.substring(1);
					} else {
						appendUrl = "&" + appendUrl.substring(1);
					}
				}
			} else {
				if (appendUrl.length() > 1 && (appendUrl.startsWith(":") || appendUrl.startsWith("?"))) {
					if (!redirect.contains("?")) {
						appendUrl = "?" + appendUrl.substring(1);
					} else {
						appendUrl = "&" + appendUrl.substring(1);
					}
				}
			}
			String redirectUrl = redirect + appendUrl;
			decodedInfo = UrlDecoder.decodeUrl(redirectUrl);
			GALog.d("redirect url '%s' to '%s'", url, redirectUrl);
			url = redirectUrl;
		}
		decodedInfo.callback = callback;
		
		if (navigatorListener != null) {
			boolean flag = navigatorListener.shouldForwardTo(url, decodedInfo);
			if (!flag) {
				GALog.d("should not forward to '%s' according to navigatorListener: %s", url, navigatorListener.getClass());
				return;
			}
		}
		
		// A jump request is handed over whole; jump decodes url again and does not pass through
		// the listener's veto a second time.
		if (isJumpEnable(decodedInfo)) {
			GALog.d("try jump to '%s'", url);
			jump(url, callback, pageContextsParams);
			return;
		}
		
		boolean isReplace = isReplaceEnable(decodedInfo);
		PageHolder topPageHolder = getTopPageHolder();
		View fromPage = topPageHolder == null ? null : topPageHolder.pageInstance;
		// New pages go one above the current stack size, e.g. position 3 on a stack of 2. A
		// replace outside a container takes over the top page's position instead.
		decodedInfo.pagePos = pageStack.size() + 1;
		decodedInfo.pageContextParams = pageContextsParams;
		
		// inNavigator is true for forwards that openContainerOnMianThread makes inside a new or
		// reused container. The previous-page data then comes from this navigator's own prePageUrl
		// and prepos, and the switch below happens without animation.
		if (inNavigator) {
			decodedInfo.prePageUrl = prePageUrl;
			decodedInfo.prePos = prepos;
		} else {
			if (fromPage != null && fromPage instanceof GAPageAware) {
				GAPageAware aware = (GAPageAware) fromPage;
				decodedInfo.prePageUrl = aware.getPageUrl();
				decodedInfo.prePos = aware.getPagePos();
				if (isReplace) {
					decodedInfo.pagePos = aware.getPagePos();
				}
			}
		}
		
		PageHolder pageHolder = resolvePage(decodedInfo, callback);
		if (pageHolder == null || pageHolder.pageInstance == null) {
			GALog.d("can not resolve page for url '%s'", url);
			if (navigatorListener != null) {
				navigatorListener.canNotForward(url);
			}
			return;
		}
		
		View toPage = pageHolder.pageInstance;
		GAPageAnimate animate;
		try {
			animate = resolveAnimation(decodedInfo, true);
		} catch (Throwable e) {
			CollectionTryCatchInfo.collectCatchException(e);
			GALog.d("can not resolve animation for url '%s'", url);
			if (navigatorListener != null) {
				navigatorListener.canNotForward(url);
			}
			return;
		}
		// With popflow, the stack is popped down to the latest flow mark before the new page is
		// pushed, keeping fromPage alive for the transition. The new page's position is then
		// recomputed: popping a stack of 5 down to 2 gives it position 3.
		if (isPopEnable(decodedInfo)) {
			PageHolder flowPage = getTopFlowPageHolder(0);
			if (flowPage == null)// 当没有标记进行pushFlow的时候做这个操作是不合理的，定会出现异常，因此不允许
			{
				return;
			}
			popPageFromStackTo(flowPage.pageInstance, fromPage);
			pageHolder.setPagePos(pageStack.size() + 1);
		}
		
		// pushflow marks the current top, which is the page being left, before the new page is
		// pushed, so a later popflow comes back to it. pushFlow runs synchronously here because
		// this code is on the main thread.
		if (isPushEnable(decodedInfo)) {
			pushFlow();
		}
		
		// A replace moves the top page's flow mark to the holder below it and takes the top out of
		// the stack before the new holder is pushed.
		if (isReplace) {// 不论在Navigator内部还是外部,都同步保持stack的一致性.
			if (pageFlowStack.contains(topPageHolder)) {
				pageFlowStack.remove(topPageHolder);
				PageHolder newPrePageHolder = getTopPageHolder(1);
				if (!pageFlowStack.contains(newPrePageHolder)) {
					pageFlowStack.add(newPrePageHolder);
				}
			}
			pageStack.remove(topPageHolder);
		}
		pageStack.add(pageHolder);
		
		boolean pageReused = false;
		if (toPage instanceof GAPageAware) {
			pageReused = ((GAPageAware) toPage).getPageReused();
		}
		
		// The switch is immediate when there is no page to leave, no animation, or when the
		// forward happens inside a container being set up; otherwise the animated branch below
		// runs.
		if (fromPage == null || toPage == null || animate == null || inNavigator) {
			if (fromPage != null && fromPage instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) fromPage).onPageWillBeHidden();
				((GAPageLifeCircle) fromPage).onPageWillForwardFromMe();
			}
			if (toPage != null && toPage instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) toPage).onPageWillBeShown();
				((GAPageLifeCircle) toPage).onPageWillForwardToMe();
			}
			
			if (navigatorListener != null && toPage instanceof GAPageAware) {
				GAPageAware aware = (GAPageAware) toPage;
				navigatorListener.onPageWillChangeTo(aware.getPageUrl());
			}
			// removeAllViews also detaches the container bar; addPageToTree adds it back above the
			// new page.
			removeAllViews();
			addPageToTree(toPage);
			
			if (fromPage != null && fromPage instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) fromPage).onPageDidHidden();
				((GAPageLifeCircle) fromPage).onPageDidForwardFromMe();
			}
			if (toPage != null && toPage instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) toPage).onPageDidShown();
				((GAPageLifeCircle) toPage).onPageDidForwardToMe();
			}
			
			// onPageDidLoad and the end of the launch timer apply only to a page built for this
			// forward, not to one taken from the cache or the single registry.
			if (toPage != null && toPage instanceof GAPageLifeCircle) {
				if (!pageReused) {
					((GAPageLifeCircle) toPage).onPageDidLoad();
					PageLaunchTimeCountUtil.PageLaunchTimeCountEnd(url);
				}
			}
			if (navigatorListener != null && toPage instanceof GAPageAware) {
				GAPageAware aware = (GAPageAware) toPage;
				navigatorListener.onPageDidChangedTo(aware.getPageUrl());
			}
			
			if (isPopEnable(decodedInfo) || isReplace)// 不论任何情况，只要是和被pop的页面或者被替换的页面相关联，就一定要销毁，否则一定引发混乱
			{
				destroyPage(fromPage);
			}
		} else {
			// 先设置动画方向，供动画执行时判断
			if (isReplace) {
				// The direction must be stored before performPageAnimation, which reads it both to
				// stack the views and in its completion runnable.
				pageAnimationForward = pageAnimationForwardConstant.replace;
			} else {
				pageAnimationForward = pageAnimationForwardConstant.forward;
			}
			pageAnimation = animate;
			// Touches are blocked from here, before the will-callbacks, until the completion
			// runnable unlocks them.
			interceptTouch = true;
			
			if (fromPage instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) fromPage).onPageWillBeHidden();
				((GAPageLifeCircle) fromPage).onPageWillForwardFromMe();
			}
			if (toPage instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) toPage).onPageWillBeShown();
				((GAPageLifeCircle) toPage).onPageWillForwardToMe();
			}
			
			if (navigatorListener != null && toPage instanceof GAPageAware) {
				GAPageAware aware = (GAPageAware) toPage;
				navigatorListener.onPageWillChangeTo(aware.getPageUrl());
			}
			
			final UrlInfo finalInfo = decodedInfo;
			final View from = fromPage;
			// isFirstLoadPage is true only for a newly built page, so only such a page gets
			// onPageDidLoad after onPageDidForwardToMe.
			performPageAnimation(!pageReused, new AnimateCallback() {
				@Override
				public void animateFinish() {
					if (isPopEnable(finalInfo) || isReplace)// 不论任何情况，只要是和被pop的页面或者被替换的页面相关联，就一定要销毁，否则一定引发混乱
					{
						destroyPage(from);
					}
					// The bar was removed with the old children when the animation ended, and is
					// added back on top here.
					if (containerBarView != null) {
						removeView(containerBarView);
						addView(containerBarView);
						containerBarView.bringToFront();
					}
				};
			}, fromPage, toPage);
		}
	}
	
	/**
	 * 刷新Navigator栈顶的page
	 */
	public void refreshPage() {
		// Rebuilds the top page from its own URL, callback and context params through a replace
		// without animation; nothing happens on an empty stack.
		PageHolder holder = getTopPageHolder();
		if (holder != null) {
			replace(holder.pageUrl, true, holder.pageCallback, holder.pageContextsParams);
		}
	}
	
	/**
	 * 跳转到某个页面，原页面将被析构，且堆中只保留新页面
	 *
	 * @param url
	 */
	private void jump(String url, PageCallback callback, Map<String, Object> pageContextsParams) {
		// Replaces the whole stack with the new page at position 1. The animation is resolved
		// before the page, so an unknown animation stops the jump before any page is built. The
		// page being left stays alive until the switch ends and is destroyed then.
		cancelCurrentAnimation();
		View fromPage = null;
		View toPage = null;
		UrlInfo info = UrlDecoder.decodeUrl(url);
		GAPageAnimate animate;
		PageHolder topPageHolder = getTopPageHolder();
		fromPage = topPageHolder == null ? null : topPageHolder.pageInstance;
		try {
			animate = resolveAnimation(info, true);
		} catch (Throwable e) {
			CollectionTryCatchInfo.collectCatchException(e);
			GALog.d("can not resolve animation for jump url '%s'", url);
			if (navigatorListener != null) {
				navigatorListener.canNotForward(url);
			}
			return;
		}
		
		info.pageContextParams = pageContextsParams;
		if (fromPage != null && fromPage instanceof GAPageAware) {
			GAPageAware aware = (GAPageAware) fromPage;
			info.prePos = aware.getPagePos();
			info.prePageUrl = aware.getPageUrl();
		}
		info.pagePos = 1;
		
		PageHolder pageHolder = resolvePage(info, callback);
		if (pageHolder == null || pageHolder.pageInstance == null) {
			GALog.d("can not resolve page for url '%s'", url);
			if (navigatorListener != null) {
				navigatorListener.canNotForward(url);
			}
			return;
		}
		toPage = pageHolder.pageInstance;
		// Everything except the new holder is dropped from the stacks, but the old top is not
		// destroyed yet because it is still on screen; destroyPage at the end of either branch
		// does that.
		clearPageStacks(pageHolder, topPageHolder);
		boolean pageReused = false;
		if (toPage instanceof GAPageAware) {
			pageReused = ((GAPageAware) toPage).getPageReused();
		}
		
		if (fromPage == null || toPage == null || animate == null) {
			// The will-callbacks here come in the order forward-from then hidden, the reverse of
			// forwardOnMainThread's immediate path.
			if (fromPage instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) fromPage).onPageWillForwardFromMe();
				((GAPageLifeCircle) fromPage).onPageWillBeHidden();
			}
			if (toPage instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) toPage).onPageWillForwardToMe();
				((GAPageLifeCircle) toPage).onPageWillBeShown();
			}
			if (navigatorListener != null && toPage instanceof GAPageAware) {
				GAPageAware aware = (GAPageAware) toPage;
				navigatorListener.onPageWillChangeTo(aware.getPageUrl());
			}
			removeAllViews();
			addPageToTree(toPage);
			if (fromPage instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) fromPage).onPageDidForwardFromMe();
				((GAPageLifeCircle) fromPage).onPageDidHidden();
			}
			if (toPage instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) toPage).onPageDidShown();
				((GAPageLifeCircle) toPage).onPageDidForwardToMe();
			}
			
			if (toPage instanceof GAPageLifeCircle) {
				if (!pageReused) {
					((GAPageLifeCircle) toPage).onPageDidLoad();
				}
			}
			if (navigatorListener != null && toPage instanceof GAPageAware) {
				GAPageAware aware = (GAPageAware) toPage;
				navigatorListener.onPageDidChangedTo(aware.getPageUrl());
			}
			destroyPage(fromPage);
		} else {
			pageAnimationForward = pageAnimationForwardConstant.jump;
			pageAnimation = animate;
			interceptTouch = true;
			if (fromPage instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) fromPage).onPageWillForwardFromMe();
				((GAPageLifeCircle) fromPage).onPageWillBeHidden();
			}
			if (toPage instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) toPage).onPageWillForwardToMe();
				((GAPageLifeCircle) toPage).onPageWillBeShown();
			}
			if (navigatorListener != null && toPage instanceof GAPageAware) {
				GAPageAware aware = (GAPageAware) toPage;
				navigatorListener.onPageWillChangeTo(aware.getPageUrl());
			}
			
			final View from = fromPage;
			performPageAnimation(!pageReused, new AnimateCallback() {
				@Override
				public void animateFinish() {
					if (containerBarView != null) {
						removeView(containerBarView);
						addView(containerBarView);
						containerBarView.bringToFront();
					}
					destroyPage(from);
				}
			}, fromPage, toPage);
		}
	}
	
	/**
	 * 清除堆栈中不需要的页面，只保留noDestroyPage1
	 *
	 * @param noDestroyPage1
	 * @param noDestroyPage2
	 */
	public void clearPageStacks(PageHolder noDestroyPage1, PageHolder noDestroyPage2) {
		// Empties this navigator's stacks and flow marks, destroying every page except the two
		// given; the first, if not null, becomes the only holder at position 1. Unique records and
		// single-registry entries of all other holders are dropped. A single entry is removed only
		// when it still points to that exact holder, since the registry is shared by all
		// navigators. Passing two nulls destroys everything, as onPageDestroy does.
		for (PageHolder holder : pageStack) {
			if (!holder.equals(noDestroyPage1) && !holder.equals(noDestroyPage2)) {
				destroyPage(holder.pageInstance);
			}
			if (!holder.equals(noDestroyPage1)) {
				pageUniqueStack.remove(holder);
				if (!TextUtils.isEmpty(holder.pageName) && singlePageRegistry.get(holder.pageName.toLowerCase()) == holder) {
					singlePageRegistry.remove(holder.pageName.toLowerCase());
				}
			}
		}
		pageFlowStack.clear();
		pageStack.clear();
		if (noDestroyPage1 == null) {
			return;
		}
		noDestroyPage1.setPagePos(1);
		pageStack.add(noDestroyPage1);
	}
	
	/**
	 * 从fromPage返回到toPage<br/>
	 *
	 * @param fromPage
	 * @param toPage
	 * @param url
	 * @param contextsParams
	 */
	private void backwardFromTo(PageHolder fromPage, PageHolder toPage, String url, Map<String, Object> contextsParams) {
		// Goes back from fromPage to toPage. A null target means this navigator cannot go further
		// back, so the request moves to the parent navigator, using the popbottom animation when
		// this one shows a container bar; on the root it is only logged.
		GALog.d("backwardFromTo");
		if (toPage == null) {
			if (gaNavigatorParent != null) {
				if (containerBarView != null) {
					gaNavigatorParent.backward("@animate=popbottom");
				} else {
					gaNavigatorParent.backward();
				}
			} else {
				GALog.d("can not backward anymore");
			}
			return;
		}
		// withUrl is decoded as params only; these supply the animation flags and the values
		// handed to the leaving page's callback.
		UrlInfo info = UrlDecoder.decodeParams(url);
		
		boolean isReplace = false;
		String replaceStateUrl;
		if (toPage.pageInstance instanceof GAPageAware) {
			replaceStateUrl = ((GAPageAware) toPage.pageInstance).getReplaceStateUrl();
		} else {
			replaceStateUrl = null;
		}
		
		// When the target page set a replaceStateUrl, it is rebuilt from that URL at the same
		// position before going back, after passing through the redirect manager. An empty result
		// cancels the whole backward. The old target holder leaves both the stack and the flow
		// stack.
		if (!TextUtils.isEmpty(replaceStateUrl)) {
			if (gaPageRedirect != null) {
				replaceStateUrl = gaPageRedirect.pageRedirectForUrl(replaceStateUrl, contextsParams);
			}
			if (TextUtils.isEmpty(replaceStateUrl)) {
				return;
			}
			isReplace = true;
			
			info = UrlDecoder.decodeUrl(replaceStateUrl);
			if (info == null) {
				info = new UrlInfo();
			}
			info.pagePos = toPage.pagePos;
			
			PageHolder pageHolder = resolvePage(info, toPage.pageCallback);
			if (pageHolder == null || pageHolder.pageInstance == null) {
				GALog.d("can not resolve page for url '%s'", info.url);
				if (navigatorListener != null) {
					navigatorListener.canNotForward(info.url);
				}
				return;
			}
			int pos = pageStack.indexOf(toPage);
			if (pageFlowStack.contains(toPage)) {
				pageFlowStack.remove(toPage);
			}
			// The rebuilt holder takes the old target's index, so the pops below stop at it: with
			// [A, B, C] and going back to B, the new B' sits at index 1.
			pageStack.remove(pos);
			pageStack.add(pos, pageHolder);
			toPage = pageHolder;
		}
		PageHolder fromHolder = fromPage;
		PageHolder toHolder = toPage;
		// When either side is a container, the previous-page position and URL come from that
		// container's top page rather than from the container itself.
		if (fromPage.pageInstance instanceof GANavigator) {
			fromHolder = ((GANavigator) fromPage.pageInstance).getTopPageHolder();
		}
		if (toPage.pageInstance instanceof GANavigator) {
			toHolder = ((GANavigator) toPage.pageInstance).getTopPageHolder();
		}
		toHolder.setPageContextsParams(contextsParams);
		toHolder.setPrePos(fromHolder.pagePos);
		toHolder.setPrePageUrl(fromHolder.pageUrl);
		View from = fromPage == null ? null : fromPage.pageInstance;
		View to = toPage.pageInstance;
		GAPageAnimate animate;
		try {
			// The same info supplies the animation: withUrl's params, or the replaceStateUrl's own
			// params when the target was rebuilt.
			animate = resolveAnimation(info, false);
		} catch (Throwable e) {
			CollectionTryCatchInfo.collectCatchException(e);
			GALog.e("can not resolve animation for backward");
			if (navigatorListener != null) {
				navigatorListener.canNotForward(info.url);
			}
			return;
		}
		// The leaving page's callback receives withUrl's decoded params, and only when there is at
		// least one.
		if (from != null && fromPage.pageCallback != null) {
			if (info != null && info.params != null && info.params.size() > 0) {
				fromPage.pageCallback.callback(info.params);
			}
		}
		// The stack is popped before the switch. The leaving page is passed as noDestroyPage so it
		// survives until the end of the switch and is destroyed there.
		popPageFromStackTo(toPage.pageInstance, from);
		if (from == null || to == null || animate == null) {
			if (from != null && from instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) from).onPageWillBeHidden();
				((GAPageLifeCircle) from).onPageWillBackwardFromMe();
			}
			if (to != null && to instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) to).onPageWillBeShown();
				((GAPageLifeCircle) to).onPageWillBackwardToMe();
			}
			if (navigatorListener != null && to instanceof GAPageAware) {
				GAPageAware aware = (GAPageAware) to;
				navigatorListener.onPageWillChangeTo(aware.getPageUrl());
			}
			removeAllViews();
			addPageToTree(toPage.pageInstance);
			if (from != null && from instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) from).onPageDidHidden();
				((GAPageLifeCircle) from).onPageDidBackwardFromMe();
				// onPageDidLoad for a rebuilt target runs only in this branch, which requires a
				// page being left.
				if (isReplace) {
					((GAPageLifeCircle) toPage.pageInstance).onPageDidLoad();
				}
			}
			if (to != null && to instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) to).onPageDidShown();
				((GAPageLifeCircle) to).onPageDidBackwardToMe();
				((GAPageLifeCircle) to).pageReload();
			}
			if (navigatorListener != null && to instanceof GAPageAware) {
				GAPageAware aware = (GAPageAware) to;
				navigatorListener.onPageDidChangedTo(aware.getPageUrl());
			}
			destroyPage(from);
		} else {
			pageAnimationForward = pageAnimationForwardConstant.back;
			pageAnimation = animate;
			interceptTouch = true;
			if (from != null && from instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) from).onPageWillBeHidden();
				((GAPageLifeCircle) from).onPageWillBackwardFromMe();
			}
			if (to != null && to instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) to).onPageWillBeShown();
				((GAPageLifeCircle) to).onPageWillBackwardToMe();
			}
			if (navigatorListener != null && to instanceof GAPageAware) {
				GAPageAware aware = (GAPageAware) to;
				navigatorListener.onPageWillChangeTo(aware.getPageUrl());
			}
			
			final View finalPage = from;
			// isFirstLoadPage is the replace flag, so onPageDidLoad runs only for a target rebuilt
			// from replaceStateUrl.
			performPageAnimation(isReplace, new AnimateCallback() {
				@Override
				public void animateFinish() {
					if (containerBarView != null) {
						removeView(containerBarView);
						addView(containerBarView);
						containerBarView.bringToFront();
					}
					destroyPage(finalPage);
				}
			}, from, to);
		}
		return;
	}
	
	/**
	 * 返回上一个页面<br/>
	 * 对于该方法的调用者而言只保证可以当前页面有效.<br/>
	 * 若想方便调用者使用,请使用popflow
	 *
	 * @param pageCount  需要后退的页数
	 * @param withUrl
	 * @param withParams
	 */
	@SuppressWarnings("boxing")
	private void backwardOnMainThread(final int pageCount, final String withUrl, final Map<String, Object> withParams) {
		// Picks the target by count: pageCount 1 on [A, B, C] targets B, and pageCount 2 targets
		// A. A count reaching past the bottom gives null and moves the backward to the parent. A
		// popflow flag in withUrl overrides the count with the latest flow mark.
		GALog.d("test backwardOnMainThread 0 param = " + withUrl);
		cancelCurrentAnimation();
		PageHolder topPageHolder = getTopPageHolder();
		PageHolder topPagePopHolder;
		UrlInfo info = UrlDecoder.decodeParams(withUrl);
		if (isPopEnable(info)) {// 配置了popflow时回退到pushFlow标记的位置,否则根据页数计算
			topPagePopHolder = getTopFlowPageHolder(0);
		} else {
			topPagePopHolder = getTopPageHolder(pageCount);
		}
		backwardFromTo(topPageHolder, topPagePopHolder, withUrl, withParams);
	}
	
	/**
	 * 取消当前运行中的动画<br/>
	 * 此方法不进行任何有关动画清理操作<br/>
	 * 前提是当前动画正在顺利运行
	 */
	private void cancelCurrentAnimation() {
		// Only stops the running animation through its cancel and forgets it; any cleanup is left
		// to that animation.
		if (pageAnimationRunning != null) {
			pageAnimationRunning.cancel();
			pageAnimationRunning = null;
		}
	}
	
	/**
	 * 动画结束回调
	 */
	private interface AnimateCallback {
		void animateFinish();
	}
	
	/**
	 * 在主线程中用新页面替换栈顶页面
	 *
	 * @param url
	 * @param closeAnimate
	 * @param callback
	 * @param pageContextsParams
	 */
	private void replaceOnMainThread(String url, boolean closeAnimate, PageCallback callback, Map<String, Object> pageContextsParams) {
		// Main-thread body of replace. It runs the same redirect, veto and jump steps as forward,
		// but needs a page on top and returns silently on an empty stack. The new page takes the
		// top page's position and slot, a flow mark on the replaced holder moves down, and
		// closeAnimate forces the immediate switch.
		if (gaPageRedirect != null) {
			url = gaPageRedirect.pageRedirectForUrl(url, pageContextsParams);
		}
		GALog.d("recive replace request url:%s", url);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		View fromPage = null;
		View toPage = null;
		cancelCurrentAnimation();
		UrlInfo info = UrlDecoder.decodeUrl(url);
		PageHolder fromHolder = getTopPageHolder();
		if (fromHolder == null) {
			return;
		}
		fromPage = fromHolder.pageInstance;
		
		GALog.d("decode UrlInfo :\n%s", info);
		if (redirectRegistry.containsKey(info.urlPath)) {
			String redirect = redirectRegistry.get(info.urlPath);
			String appendUrl = url.substring(info.urlPath.length());
			if (redirect.contains("#") && redirect.startsWith("http")) {// 如果是h5重定向，则必须以#为标识，否则认为是原生
				String hPart = redirect.substring(redirect.indexOf("#") + 1);
				if (appendUrl.length() > 1 && (appendUrl.startsWith("?") || appendUrl.startsWith(":"))) {
					if (!hPart.contains(":")) {
						appendUrl = ":" + appendUrl.substring(1);
					} else {
						appendUrl = "&" + appendUrl.substring(1);
					}
				}
			} else {
				if (appendUrl.length() > 1 && (appendUrl.startsWith(":") || appendUrl.startsWith("?"))) {
					if (!redirect.contains("?")) {
						appendUrl = "?" + appendUrl.substring(1);
					} else {
						appendUrl = "&" + appendUrl.substring(1);
					}
				}
			}
			String redirectUrl = redirect + appendUrl;
			info = UrlDecoder.decodeUrl(redirectUrl);
			GALog.d("redirect url '%s' to '%s'", url, redirectUrl);
			url = redirectUrl;
		}
		info.callback = callback;
		
		if (navigatorListener != null) {
			boolean flag = navigatorListener.shouldForwardTo(url, info);
			if (!flag) {
				GALog.d("should not forward to '%s' according to navigatorListener: %s", url, navigatorListener.getClass());
				return;
			}
		}
		
		if (isJumpEnable(info)) {
			GALog.d("try jump to '%s'", url);
			jump(url, callback, pageContextsParams);
			return;
		}
		
		info.pageContextParams = pageContextsParams;
		if (fromPage instanceof GAPageAware) {
			GAPageAware aware = (GAPageAware) fromPage;
			info.prePageUrl = aware.getPageUrl();
		}
		// The position first defaults to size+1 and is then overwritten with the top page's own,
		// so a top at position 3 is replaced by a page at position 3.
		info.pagePos = pageStack.size() + 1;
		
		if (fromPage != null && fromPage instanceof GAPageAware) {
			GAPageAware aware = (GAPageAware) fromPage;
			info.prePos = aware.getPagePos();
			info.pagePos = aware.getPagePos();// 设置页面替换关系
		}
		info.pageContextParams = pageContextsParams;
		
		// 执行URL跳转，堆栈交换
		PageHolder pageHolder = resolvePage(info, callback);
		if (pageHolder == null || pageHolder.pageInstance == null) {
			GALog.d("can not resolve page for url '%s'", url);
			if (navigatorListener != null) {
				navigatorListener.canNotForward(url);
			}
			return;
		}
		toPage = pageHolder.pageInstance;
		if (toPage != null && toPage instanceof GAPageAware) {
			GAPageAware aware = (GAPageAware) toPage;
			aware.setPageContextsParams(pageContextsParams);
		}
		GAPageAnimate animate;
		try {
			animate = resolveAnimation(info, true);
		} catch (Throwable e) {
			CollectionTryCatchInfo.collectCatchException(e);
			GALog.d("can not resolve animation for url '%s'", url);
			if (navigatorListener != null) {
				navigatorListener.canNotForward(url);
			}
			return;
		}
		// A flow mark moves to the holder below only when one exists; with a single page on the
		// stack, the mark is simply dropped.
		if (pageFlowStack.contains(fromHolder)) {
			pageFlowStack.remove(fromHolder);
			PageHolder newPrePageHolder = getTopPageHolder(1);
			if (newPrePageHolder != null) {
				if (!pageFlowStack.contains(newPrePageHolder)) {
					pageFlowStack.add(newPrePageHolder);
				}
			}
		}
		pageStack.remove(fromHolder);
		pageStack.add(pageHolder);
		
		boolean pageReused = false;
		if (toPage instanceof GAPageAware) {
			pageReused = ((GAPageAware) toPage).getPageReused();
		}
		
		if (fromPage == null || toPage == null || animate == null || closeAnimate) {
			if (fromPage instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) fromPage).onPageWillForwardFromMe();
				((GAPageLifeCircle) fromPage).onPageWillBeHidden();
			}
			if (toPage instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) toPage).onPageWillForwardToMe();
				((GAPageLifeCircle) toPage).onPageWillBeShown();
			}
			if (navigatorListener != null && toPage instanceof GAPageAware) {
				GAPageAware aware = (GAPageAware) toPage;
				navigatorListener.onPageWillChangeTo(aware.getPageUrl());
			}
			removeAllViews();
			addPageToTree(toPage);
			if (fromPage instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) fromPage).onPageDidForwardFromMe();
				((GAPageLifeCircle) fromPage).onPageDidHidden();
			}
			if (toPage instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) toPage).onPageDidShown();
				((GAPageLifeCircle) toPage).onPageDidForwardToMe();
			}
			
			if (toPage instanceof GAPageLifeCircle) {
				if (!pageReused) {
					((GAPageLifeCircle) toPage).onPageDidLoad();
				}
			}
			if (navigatorListener != null && toPage instanceof GAPageAware) {
				GAPageAware aware = (GAPageAware) toPage;
				navigatorListener.onPageDidChangedTo(aware.getPageUrl());
			}
			destroyPage(fromPage);
		} else {
			pageAnimationForward = pageAnimationForwardConstant.replace;
			pageAnimation = animate;
			interceptTouch = true;
			if (fromPage instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) fromPage).onPageWillForwardFromMe();
				((GAPageLifeCircle) fromPage).onPageWillBeHidden();
			}
			if (toPage instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) toPage).onPageWillForwardToMe();
				((GAPageLifeCircle) toPage).onPageWillBeShown();
			}
			if (navigatorListener != null && toPage instanceof GAPageAware) {
				GAPageAware aware = (GAPageAware) toPage;
				navigatorListener.onPageWillChangeTo(aware.getPageUrl());
			}
			performPageAnimation(!pageReused, new AnimateCallback() {
				@Override
				public void animateFinish() {
					if (containerBarView != null) {
						removeView(containerBarView);
						addView(containerBarView);
						containerBarView.bringToFront();
					}
					// fromHolder is captured so the replaced page, still on screen during the
					// transition, is destroyed only after it.
					destroyPage(fromHolder.pageInstance);
				}
			}, fromPage, toPage);
		}
	}
	
	/**
	 * 替换栈顶页面，保证在主线程执行
	 *
	 * @param url
	 */
	private void replace(String url, boolean closeAnimate, PageCallback callback, Map<String, Object> pageContextsParams) {
		// Runs replaceOnMainThread directly on the main thread, or otherwise posts it there, in
		// which case it runs after this call returns.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			final String withUrl = url;
			final PageCallback finalCallback = callback;
			final Map<String, Object> finalPageContextsParams = pageContextsParams;
			ThreadUtils.postOnUIThread(new Runnable() {
				@Override
				public void run() {
					replaceOnMainThread(withUrl, closeAnimate, finalCallback, finalPageContextsParams);
				}
			});
		} else {
			replaceOnMainThread(url, closeAnimate, callback, pageContextsParams);
		}
	}
	
	/**
	 * 替换栈顶页面
	 */
	@Deprecated
	public void replace(String url, PageCallback callback, Map<String, Object> pageContextsParams) {
		// Animated replace of the top page; refreshPage uses the private overload with
		// closeAnimate set instead.
		replace(url, false, callback, pageContextsParams);
	}
	
	/**
	 * 前进到某个页面，保证在主线程执行
	 *
	 * @param url
	 * @param callback
	 */
	private void forward(String url, boolean inNavigator, PageCallback callback, Map<String, Object> pageContextParams) {
		// Only errors raised while posting, or during a direct call, are caught here; a posted
		// forward runs later on the main thread, outside this try.
		try {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				final String finalUrl = url;
				final boolean finalInNavigator = inNavigator;
				final PageCallback finalCallback = callback;
				final Map<String, Object> finalPageContextParams = pageContextParams;
				ThreadUtils.postOnUIThread(new Runnable() {
					@Override
					public void run() {
						forwardOnMainThread(finalUrl, finalInNavigator, finalCallback, finalPageContextParams);
					}
				});
			} else {
				forwardOnMainThread(url, inNavigator, callback, pageContextParams);
			}
		} catch (Exception e) {
			CollectionTryCatchInfo.collectCatchException(e);
			GALog.e("forward error : " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * 通知栈顶页面执行rollup
	 */
	private void rollupOnMainThread() {
		// Only a top page that implements GAPageAware receives onRollup.
		View fromPage = getTopPage();
		if (fromPage != null && fromPage instanceof GAPageAware) {
			GAPageAware aware = (GAPageAware) fromPage;
			aware.onRollup();
		}
	}
	
	/**
	 * 将栈顶页面标记到flow栈中
	 */
	private void pushFlowMainThread() {
		// Marking is idempotent: a holder already in pageFlowStack is not added twice, and an
		// empty stack is ignored.
		GALog.d("pushFlow");
		PageHolder topPageHolder = getTopPageHolder(0);
		if (topPageHolder == null) {
			// 当对应页面不存在的时候做这个操作是不合理的
			return;
		}
		if (!pageFlowStack.contains(topPageHolder)) {
			pageFlowStack.add(topPageHolder);
		}
	}
	
	/**
	 * 获取当前页面在Navigator中的位置
	 */
	public int getPagePos() {
		// The accessors down to setPageCallback hold this navigator's own page data as a page of
		// its parent, not data of the pages it holds.
		return pagePos;
	}
	
	/**
	 * 设置当前页面在Navigator中的位置
	 */
	public void setPagePos(int key) {
		pagePos = key;
	}
	
	/**
	 * 获取前一个页面在Navigator中的位置
	 */
	public int getPrepos() {
		return prepos;
	}
	
	/**
	 * 设置前一个页面在Navigator中的位置
	 */
	public void setPrepos(int prepos) {
		this.prepos = prepos;
	}
	
	/**
	 * 获取当前页面参数
	 */
	public Map<String, String> getPageParams() {
		return navigatorParams;
	}
	
	/**
	 * 设置当前页面参数
	 */
	public void setPageParams(Map<String, String> navigatorParams) {
		this.navigatorParams = navigatorParams;
	}
	
	/**
	 * 获取当前页面的url
	 */
	public String getPageUrl() {
		return pageUrl;
	}
	
	/**
	 * 设置取页面的url
	 */
	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}
	
	public String getPageName() {
		return pageName;
	}
	
	public void setPageName(String pageName) {
		this.pageName = pageName;
	}
	
	/**
	 * 获取前一个页面的url
	 */
	public String getPrePageUrl() {
		return prePageUrl;
	}
	
	/**
	 * 设置前一个页面的url
	 */
	public void setPrePageUrl(String prePageUrl) {
		this.prePageUrl = prePageUrl;
	}
	
	/**
	 * 获取GAPagePageContextsParams的属性
	 */
	public Map<String, Object> getPageContextsParams() {
		return pageContextsParams;
	}
	
	/**
	 * 设置GAPagePageContextsParams的属性
	 */
	public void setPageContextsParams(Map<String, Object> pageContextsParams) {
		this.pageContextsParams = pageContextsParams;
	}
	
	public void setOriginalPageContextsParams(Map<String, Object> orginalContextParams) {
		this.orginalContextsParams = pageContextsParams;
	}
	
	public Map<String, Object> getOriginalPageContextsParams() {
		return null;
	}
	
	/**
	 * 获取GAPageFrameworkParams的属性
	 */
	public Map<String, String> getFrameworkParams() {
		return frameworkParams;
	}
	
	/**
	 * 设置GAPageFrameworkParams的属性
	 */
	public void setFrameworkParams(Map<String, String> frameworkParams) {
		this.frameworkParams = frameworkParams;
	}
	
	/**
	 * 获取GAPageCallback的属性
	 */
	public PageCallback getPageCallback() {
		return pageCallback;
	}
	
	/**
	 * 设置GAPageCallback的属性
	 */
	public void setPageCallback(PageCallback pageCallback) {
		this.pageCallback = pageCallback;
	}
	
	/**
	 * Sends decoded params to the top page's callback without navigating; nothing happens when the
	 * top holder has no callback.
	 */
	public void callback(String withParams) {
		PageHolder topHolder = getTopPageHolder();
		if (topHolder != null && topHolder.pageCallback != null) {
			UrlInfo info = UrlDecoder.decodeParams(withParams);
			topHolder.pageCallback.callback(info.params);
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		GALog.d("navigator 被回收：" + this.pageName);
	}
	
	@Override
	public void onPageDestroy() {
		// Destroying a container destroys every page in its stack and empties it.
		CollectionGalleonAction.collectionPageLifecycle(TAG, "onPageDestroy");
		clearPageStacks(null, null);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
	
	@Override
	public void setNavigator(GANavigator navigator) {
		// Called by the parent's prepareNewPage and by openContainerOnMianThread, linking this
		// navigator to the one that holds it.
		gaNavigatorParent = navigator;
	}
	
	@Override
	public GANavigator getNavigator() {
		return gaNavigatorParent;
	}
	
	/**
	 * These GAPageAware hooks do nothing for a navigator; container bar clicks go to the top child
	 * page instead.
	 */
	@Override
	public void canNotForwardUrl(String url) {
	}
	
	@Override
	public void onRollup() {
	}
	
	@Override
	public void containerMoreAction() {
	}
	
	@Override
	public void containerCloseAction() {
	}
	
	@Override
	public void setPageReused(boolean reused) {
	}
	
	public boolean getPageReused() {
		return false;
	}
	
	@Override
	public void pageHome() {
	}
	
	/**
	 * Goes back to the bottom page of this stack. The bottom page receives pageHome before the
	 * move starts, and a stack of fewer than two pages is left alone.
	 */
	public void gohome(final String withParams, final Map<String, Object> contextsParams) {
		if (pageStack.size() < 2) {
			return;
		}
		final PageHolder from = getTopPageHolder();
		final PageHolder to = pageStack.get(0);
		if (to.pageInstance instanceof GAPageAware) {
			((GAPageAware) to.pageInstance).pageHome();
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			ThreadUtils.postOnUIThread(new Runnable() {
				@Override
				public void run() {
					backwardFromTo(from, to, withParams, contextsParams);
				}
			});
		} else {
			backwardFromTo(from, to, withParams, contextsParams);
		}
	}
	
	/**
	 * 后退指定的页数<br/>
	 *
	 * @param pageCount
	 * @param withUrl
	 * @param withParams
	 */
	@SuppressWarnings("boxing")
	public void backward(final int pageCount, final String withUrl, final Map<String, Object> withParams) {
		// Records the request, then runs backwardOnMainThread directly on the main thread or posts
		// it there.
		CollectionGalleonAction.collectionRouterBack(TAG, "backward", pageCount, withUrl, withParams);
		GALog.d("test backward 1 param = " + withUrl);
		if (Looper.myLooper() != Looper.getMainLooper()) {
			ThreadUtils.postOnUIThread(new Runnable() {
				@Override
				public void run() {
					backwardOnMainThread(pageCount, withUrl, withParams);
				}
			});
		} else {
			backwardOnMainThread(pageCount, withUrl, withParams);
		}
	}
	
	/**
	 * 后退指定的页数
	 */
	public void backward(int pageCount, String withUrl) {
		backward(pageCount, withUrl, null);
	}
	
	public void backward(String withUrl) {
		backward(withUrl, null);
	}
	
	public void backward(String withUrl, Map<String, Object> withParams) {
		backward(1, withUrl, withParams);
	}
	
	/**
	 * 后退一页<br/>
	 */
	public void backward() {
		// Goes back one page with no params, so the default popright animation applies.
		backward(null);
	}
	
	public void forward(String url) {
		forward(url, null, null);
	}
	
	/**
	 * 跳转到某个页面<br/>
	 *
	 * @param url
	 */
	public void forward(String url, PageCallback callback) {
		forward(url, callback, null);
	}
	
	/**
	 * 跳转到某个页面<br/>
	 *
	 * @param url
	 */
	public void forward(String url, Map<String, Object> pageContextsParams) {
		forward(url, null, pageContextsParams);
	}
	
	/**
	 * 跳转到某个页面<br/>
	 *
	 * @param url
	 * @param callback
	 */
	public void forward(String url, PageCallback callback, Map<String, Object> pageContextsParams) {
		// All public forward overloads end here and pass inNavigator false, so the transition can
		// be animated.
		CollectionGalleonAction.collectionRouterForward(TAG, "forward", url, callback, pageContextsParams);
		forward(url, false, callback, pageContextsParams);
	}
	
	/**
	 * 注册App页面到系统中<br/>
	 * 默认使用pageClass.getSimpleName().toLowerCase()作为key值<br/>
	 *
	 * @param pageCls
	 */
	public static void registAppPage(Class<? extends View> pageCls) {
		// The key is the class's simple name in lower case, so a class named HomePage is
		// registered as "homepage". resolvePage lowercases the page name before the lookup, so
		// matching ignores case.
		String key = pageCls.getSimpleName().toLowerCase();
		pageRegistry.put(key, pageCls);
	}
	
	public static void registAppPage(String key, Class<? extends View> pageCls) {
		pageRegistry.put(key.toLowerCase(), pageCls);
	}
	
	/**
	 * 只注册App协议
	 *
	 * @param protocol
	 * @param processCls
	 */
	public static void registAppProtocol(String protocol, Class processCls) {
		// Maps a protocol, lowercased, to a class that resolvePage uses for every page of that
		// protocol, ahead of pageRegistry.
		pageProtocol.put(protocol.toLowerCase(), processCls);
	}
	
	/**
	 * 获取App协议
	 *
	 * @param protocol
	 */
	public Class getAppPocotol(String protocol) {
		// The protocol must not be null, since it is lowercased before the lookup.
		return pageProtocol.get(protocol.toLowerCase());
	}
	
	/**
	 * 获取当前栈顶页面
	 */
	public View getTopPage() {
		return getTopPage(0);
	}
	
	/**
	 * 获取当前页面堆栈顶上方的某个页面
	 */
	public View getTopPage(int offset) {
		PageHolder holder = getTopPageHolder(offset);
		if (holder == null) {
			return null;
		}
		return holder.pageInstance;
	}
	
	/**
	 * 获取当前页面堆栈顶上方的某个页面
	 */
	public PageHolder getTopPageHolder() {
		return getTopPageHolder(0);
	}
	
	/**
	 * 获取当前页面堆栈顶上方的某个页面
	 */
	public PageHolder getTopPageHolder(int offset) {
		// offset counts down from the top: on a stack of 3, offset 0 is index 2, offset 1 is index
		// 1, and offset 3 or more returns null.
		if (pageStack.size() < offset + 1) {
			return null;
		}
		return pageStack.get(pageStack.size() - offset - 1);
	}
	
	/**
	 * 获取页面
	 */
	public PageHolder getTopFlowPageHolder(int offset) {
		// Same counting as getTopPageHolder, applied to the flow marks.
		if (pageFlowStack.size() < offset + 1) {
			return null;
		}
		return pageFlowStack.get(pageFlowStack.size() - offset - 1);
	}
	
	/**
	 * 获取当前正在被PushFlow标记的页面
	 */
	public View getTopFlowPage(int offset) {
		PageHolder holder = getTopFlowPageHolder(offset);
		if (holder == null) {
			return null;
		}
		return holder.pageInstance;
	}
	
	/**
	 * Returns the live list; changes made to it bypass all of the flow, unique and single
	 * bookkeeping.
	 */
	public ArrayList<PageHolder> getPageStack() {
		return pageStack;
	}
	
	/**
	 * Returns the container on top of the root when there is one, otherwise the root, or null
	 * before any navigator exists; only one level of nesting is checked.
	 */
	public static GANavigator getInstance() {
		if (rootNavigator != null) {
			View page = rootNavigator.getTopPage();
			if (page instanceof GANavigator) {
				return (GANavigator) page;
			}
		}
		return rootNavigator;
	}
	
	/**
	 * Without a flow mark the target is null, so backwardFromTo passes the backward to the parent
	 * navigator.
	 */
	private void popFlowOnMainThread(String withUrl, Map<String, Object> contextsParams) {
		cancelCurrentAnimation();
		backwardFromTo(getTopPageHolder(), getTopFlowPageHolder(0), withUrl, contextsParams);
		return;
	}
	
	/**
	 * Walks a stack depth first, adding leaf pages and descending into nested navigators without
	 * adding the navigators themselves; a page already in the list is skipped.
	 */
	private static ArrayList<View> pagesOfNavigator(ArrayList<View> array, GANavigator navigator) {
		for (PageHolder holder : navigator.pageStack) {
			if (holder.pageInstance instanceof GANavigator) {
				pagesOfNavigator(array, (GANavigator) holder.pageInstance);
			} else {
				if (!array.contains(holder.pageInstance)) {
					array.add(holder.pageInstance);
				}
			}
		}
		return array;
	}
	
	/**
	 * 获取所有Navigaotr的页面
	 */
	public static ArrayList<View> allPages() {
		// Collects the pages of cached containers first and then those of the root's stack. A
		// container that is both cached and on the root's stack adds its pages once, thanks to the
		// duplicate check. A cached holder that is not a navigator is added as a page itself.
		ArrayList<View> array = new ArrayList<>();
		for (PageHolder holder : GANavigatorContatiners) {
			if (holder.pageInstance instanceof GANavigator) {
				pagesOfNavigator(array, (GANavigator) holder.pageInstance);
			} else {
				if (!array.contains(holder.pageInstance)) {
					array.add(holder.pageInstance);
				}
			}
		}
		pagesOfNavigator(array, rootNavigator);
		return array;
	}
	
	public NavigatorListener getNavigatorListener() {
		return navigatorListener;
	}
	
	public void setNavigatorListener(NavigatorListener navigatorListener) {
		this.navigatorListener = navigatorListener;
	}
	
	/**
	 * 从栈顶开始清理页面，直到栈顶页面为指定的类
	 *
	 * @param gaPage
	 */
	public void clearStackFromTopToPage(Class gaPage) {
		// Pops and destroys pages until the top page's class equals gaPage exactly, so a subclass
		// does not stop it; with no such page, the stack ends empty. Flow marks of popped holders
		// are dropped, while the views on screen and the unique and single records are left as
		// they are.
		while (pageStack.size() > 0 && getTopPage().getClass() != gaPage) {
			PageHolder holder = pageStack.remove(pageStack.size() - 1);
			destroyPage(holder.pageInstance);
			autoPopFlowIfMatch(holder);
			if (pageFlowStack.contains(holder)) {
				pageFlowStack.remove(holder);
			}
		}
		if (getTopPage() != null && getTopPage().getClass() == gaPage) {
			if (pageFlowStack.contains(getTopPageHolder())) {
				pageFlowStack.remove(getTopPageHolder());
			}
		}
	}
	
	public static void setIsNavigatorExist(boolean isExist) {
		isNavigatorExist = isExist;
	}
	
	public static void setGANavigatorContainerCount(int count) {
		GANavigatorContainerCount = count;
	}
	
	/**
	 * Order matters: clearContainerCache first destroys the pages of cached containers that are
	 * not on the root's stack and empties the list, so the loop then reaches only pages still
	 * reachable from the root. Resetting rootNavigator and isNavigatorExist lets the next
	 * constructed navigator become root.
	 */
	public static void exitNavigator() {
		clearContainerCache();
		for (View page : allPages()) {
			if (page instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) page).onPageDestroy();
			}
		}
		GANavigatorContatiners.clear();
		rootNavigator = null;
		isNavigatorExist = false;
	}
	
	public String getIdentifier() {
		return identifier;
	}
	
	/**
	 * 打开一个新的容器<br/>
	 *
	 * @param identifier   容器标识,具有相同标识的容器只能被打开一次<br/>
	 * @param mainUrl      容器的主页面url<br/>
	 * @param nextPageUrl  具有相同标识的容器第二次打开时跳转到的页面<br/>
	 * @param overHandPage 是否替换掉当前栈顶页面<br/>
	 */
	public void openContainer(final String identifier, final String mainUrl, final String nextPageUrl, final boolean overHandPage, final PageCallback callback, final Map<String, Object> customParams) {
		this.openContainer(identifier, mainUrl, nextPageUrl, overHandPage, callback, customParams, null);
	}
	
	/**
	 * Empty arguments, and the identifier of this very container, are ignored. A nested navigator
	 * passes the request to its parent, so containers are opened by the top of the chain. The work
	 * then runs on the main thread.
	 */
	public void openContainer(final String identifier, final String mainUrl, final String nextPageUrl, final boolean overHandPage, final PageCallback callback, final Map<String, Object> customParams, final NavigatorListener listener) {
		if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(mainUrl)) {
			return;
		}
		if (identifier.equals(this.identifier)) {
			return;
		}
		if (gaNavigatorParent != null) {
			gaNavigatorParent.openContainer(identifier, mainUrl, nextPageUrl, overHandPage, callback, customParams, listener);
			return;
		}
		try {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				ThreadUtils.postOnUIThread(new Runnable() {
					@Override
					public void run() {
						openContainerOnMianThread(identifier, mainUrl, nextPageUrl, overHandPage, callback, customParams, listener);
					}
				});
			} else {
				openContainerOnMianThread(identifier, mainUrl, nextPageUrl, overHandPage, callback, customParams, listener);
			}
		} catch (Exception e) {
			CollectionTryCatchInfo.collectCatchException(e);
			GALog.e("forward error : " + e.getMessage());
		}
	}
	
	/**
	 * Shows the container with this identifier, creating it or reusing the cached one, and uses
	 * the pushtop animation when there is no "animate" param. The steps are: find or create the
	 * container, record the visit in the history, and push it on this stack (replacing the top
	 * when overHandPage is set). Its content is then filled or adjusted, and the switch to it
	 * happens immediately or with animation.
	 */
	private void openContainerOnMianThread(String identifier, String mainUrl, String nextPageUrl, boolean overHandPage, PageCallback pageCallback, Map<String, Object> contextParams, NavigatorListener listener) {
		PageHolder branchNavigatorHolder = null;
		UrlInfo info = UrlDecoder.decodeUrl(mainUrl);
		String animate = info.frameworkParams.get("animate");
		if (TextUtils.isEmpty(animate)) {
			info.frameworkParams.put("animate", "pushtop");
		}
		
		for (PageHolder tempHolder : GANavigatorContatiners) {
			// Every holder in GANavigatorContatiners is expected to wrap a GANavigator, as this
			// cast assumes.
			if (!TextUtils.isEmpty(identifier) && identifier.equals(((GANavigator) tempHolder.pageInstance).getIdentifier())) {
				branchNavigatorHolder = tempHolder;
				break;
			}
		}
		
		boolean reuse = false;
		if (branchNavigatorHolder == null) {
			// The container is built with isContianer true so it does not forward by itself; its
			// pages are added below with inNavigator forwards.
			GANavigator navigator = new GANavigator(context, mainUrl, true);
			navigator.setNavigatorListener(listener);
			navigator.setNavigator(this);
			navigator.identifier = identifier;
			navigator.setBackgroundColor(Color.parseColor("#000000"));
			branchNavigatorHolder = prepareNewPage(navigator, info, false, null);
			if (GANavigatorContainerCount > 0) {
				if (GANavigatorContatiners.size() == GANavigatorContainerCount) {
					GANavigatorContatiners.remove(0);
				}
				GANavigatorContatiners.add(branchNavigatorHolder);
			}
			GALog.d("create navigator:" + navigator);
		} else {
			reuse = true;
			// Moving the reused container to the end keeps the list in order of last use, so the
			// eviction above drops the container used longest ago.
			GANavigatorContatiners.remove(branchNavigatorHolder);
			GANavigatorContatiners.add(branchNavigatorHolder);
			// A reused container is taken out of this stack first so it is not listed twice when
			// it is pushed again below.
			if (pageStack.contains(branchNavigatorHolder)) {
				pageStack.remove(branchNavigatorHolder);
			}
			if (branchNavigatorHolder.pageInstance instanceof GAPageAware) {
				GAPageAware aware = (GAPageAware) branchNavigatorHolder.pageInstance;
				aware.setPageReused(true);
			}
		}
		
		GANavigator branchNavigator = null;
		if (branchNavigatorHolder.pageInstance instanceof GANavigator) {
			branchNavigator = (GANavigator) branchNavigatorHolder.pageInstance;
		}
		// Same lazy load as getContainerHistorysValue.
		if (containerHistorys == null) {
			containerHistorys = new ArrayList<String>();
			String key = TextUtils.isEmpty(historyIdentifier) ? "com.priberix.garouter.globalhistory" : "com.priberix.garouter." + historyIdentifier;
			ArrayList<String> localHistoys = GAStorage.getInstance().get(key, ArrayList.class);
			if (localHistoys != null) {
				containerHistorys.addAll(localHistoys);
			}
		}
		// 维护访问历史
		if (containerHistorys.contains(identifier)) {
			containerHistorys.remove(identifier);
		}
		containerHistorys.add(identifier);
		
		PageHolder fromPageHolder = getTopPageHolder();
		View fromPage = fromPageHolder.pageInstance;
		View toPage = branchNavigatorHolder.pageInstance;
		PageHolder noDestroyPage = null;// 替换时被替换的页面，切换完成后再销毁
		// With overHandPage, the current top is removed from the stack before the container is
		// pushed, and destroyed once the switch is over.
		if (overHandPage) {
			noDestroyPage = getTopPageHolder();
		}
		if (fromPageHolder != null) {
			if (fromPageHolder.pageInstance instanceof GANavigator) {
				fromPageHolder = ((GANavigator) fromPageHolder.pageInstance).getTopPageHolder();
			}
			branchNavigatorHolder.setPrePos(fromPageHolder.getPagePos());
			branchNavigatorHolder.setPrePageUrl(fromPageHolder.getPageUrl());
		}
		GAPageAnimate animate2 = null;
		try {
			animate2 = resolveAnimation(info, true);// 解析动画.
		} catch (Throwable e) {
			CollectionTryCatchInfo.collectCatchException(e);
			GALog.d("can not resolve animation for url '%s'", mainUrl);
			if (listener != null) {
				listener.canNotForward(mainUrl);
				listener.canNotOpenContainer(identifier);
			}
			return;
		}
		if (noDestroyPage != null) {
			pageStack.remove(noDestroyPage);
		}
		pageStack.add(branchNavigatorHolder);
		
		// A reused container with a nextPageUrl that differs from its current top page goes back
		// to its first page and forwards to nextPageUrl. Otherwise its current page stays, and
		// only learns which page it was opened from.
		if (reuse) {
			if (!TextUtils.isEmpty(nextPageUrl) && branchNavigator.getTopPage() instanceof GAPageAware && !TextUtils.equals(((GAPageAware) branchNavigator.getTopPage()).getPageUrl(), nextPageUrl)) {// 回到容器主页后再打开下一页
				branchNavigator.clearPageStacks(branchNavigator.pageStack.get(0), null);
				branchNavigator.forward(nextPageUrl, true, pageCallback, contextParams);
				branchNavigator.childLifeAllow = false;
			} else {
				PageHolder branchPageHolder = branchNavigator.getTopPageHolder();
				branchPageHolder.setPrePos(fromPageHolder.pagePos);
				branchPageHolder.setPrePageUrl(fromPageHolder.pageUrl);
				branchNavigator.childLifeAllow = true;
			}
		} else {
			// A new container forwards to mainUrl and then to nextPageUrl if one is given. Both
			// are inNavigator forwards, so they switch without animation inside the container, and
			// only the last one gets the callback and context params.
			if (!TextUtils.isEmpty(nextPageUrl)) {
				branchNavigator.forward(mainUrl, true, null, null);
				branchNavigator.forward(nextPageUrl, true, pageCallback, contextParams);
			} else {
				branchNavigator.forward(mainUrl, true, pageCallback, contextParams);
			}
			// Forwarding of lifecycle calls to the container's top page is off while switching, so
			// those pages do not get the will-callbacks sent to the container. It is turned on
			// once the switch is over.
			branchNavigator.childLifeAllow = false;
		}
		
		if (fromPage == null || toPage == null || animate2 == null) {
			// 去掉动画逻辑，立刻执行
			if (fromPage instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) fromPage).onPageWillBeHidden();
				((GAPageLifeCircle) fromPage).onPageWillForwardFromMe();
			}
			if (toPage instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) toPage).onPageWillBeShown();
				((GAPageLifeCircle) toPage).onPageWillForwardToMe();
			}
			if (listener != null && toPage instanceof GAPageAware) {
				GAPageAware aware = (GAPageAware) toPage;
				listener.onPageWillChangeTo(aware.getPageUrl());
			}
			removeAllViews();
			addPageToTree(toPage);
			if (fromPage instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) fromPage).onPageDidHidden();
				((GAPageLifeCircle) fromPage).onPageDidForwardFromMe();
			}
			if (toPage instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) toPage).onPageDidShown();
				((GAPageLifeCircle) toPage).onPageDidForwardToMe();
				((GAPageLifeCircle) toPage).pageReload();
			}
			if (toPage instanceof GAPageLifeCircle) {
				if (!reuse) {
					((GAPageLifeCircle) toPage).onPageDidLoad();
				}
			}
			if (listener != null && toPage instanceof GAPageAware) {
				GAPageAware aware = (GAPageAware) toPage;
				listener.onPageDidChangedTo(aware.getPageUrl());
			}
			branchNavigator.childLifeAllow = true;// 切换后才向子页面分发生命周期
			if (noDestroyPage != null) {
				destroyPage(noDestroyPage.pageInstance);
			}
		} else {
			pageAnimation = animate2;
			pageAnimationForward = pageAnimationForwardConstant.container;
			interceptTouch = true;
			if (fromPage instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) fromPage).onPageWillBeHidden();
				((GAPageLifeCircle) fromPage).onPageWillForwardFromMe();
			}
			if (toPage instanceof GAPageLifeCircle) {
				((GAPageLifeCircle) toPage).onPageWillBeShown();
				((GAPageLifeCircle) toPage).onPageWillForwardToMe();
			}
			if (listener != null && toPage instanceof GAPageAware) {
				GAPageAware aware = (GAPageAware) toPage;
				listener.onPageWillChangeTo(aware.getPageUrl());
			}
			final GANavigator finalBranchNavigator = branchNavigatorHolder.pageInstance instanceof GANavigator ? (GANavigator) branchNavigatorHolder.pageInstance : null;
			final PageHolder finalNoDestroyPage = noDestroyPage;
			performPageAnimation(!reuse, new AnimateCallback() {
				@Override
				public void animateFinish() {
					if (finalBranchNavigator != null) {
						finalBranchNavigator.childLifeAllow = true;
					}
					if (finalNoDestroyPage != null) {
						destroyPage(finalNoDestroyPage.pageInstance);
					}
				}
			}, fromPage, toPage);
		}
	}
	
	/**
	 * 移除指定标识的缓存容器
	 *
	 * @param identifier
	 */
	public void removeContainer(String identifier) {
		// Removes the first cached container with this identifier from the cache. If it is the
		// root's top page, the root goes back; otherwise its holder is removed from the root's
		// stack, or from any nested stack, without destroying its pages. An empty identifier
		// matches nothing.
		Iterator<PageHolder> iterator = GANavigatorContatiners.iterator();
		while (iterator.hasNext()) {
			PageHolder holder = iterator.next();
			if (TextUtils.isEmpty(identifier) || !(holder.pageInstance instanceof GANavigator) || !TextUtils.equals(identifier, ((GANavigator) holder.pageInstance).identifier)) {
				continue;
			}
			if (holder == rootNavigator.getTopPageHolder()) {
				rootNavigator.backward();
			} else {
				removeContainerFromStack(rootNavigator, holder);
			}
			iterator.remove();
			break;
		}
	}
	
	/**
	 * Only holders wrapping a navigator are compared or descended into. The holder is removed
	 * where it is found, and the walk continues through the rest of the stack.
	 */
	private static void removeContainerFromStack(GANavigator navigator, PageHolder holder) {
		for (Iterator<PageHolder> iterator = navigator.pageStack.iterator(); iterator.hasNext(); ) {
			PageHolder h = iterator.next();
			if (h.pageInstance instanceof GANavigator) {
				if (h == holder) {
					iterator.remove();
				} else {
					removeContainerFromStack(((GANavigator) h.pageInstance), holder);
				}
			}
		}
	}
	
	/**
	 * Returns the stored container history, in stored order, as maps with "identifier" and a
	 * "cached" flag that is true when a cached container has that identifier. The container
	 * currently shown by getInstance is left out.
	 */
	public static ArrayList<HashMap<String, Object>> getContainerHistory() {
		containerHistorys = getContainerHistorysValue();
		ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
		for (String name : getContainerHistorysValue()) {
			if (TextUtils.equals(getInstance().identifier, name)) {
				continue;
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("identifier", name);
			map.put("cached", false);
			for (PageHolder holder : GANavigatorContatiners) {
				if (!TextUtils.isEmpty(name) && name.equals(((GANavigator) (holder.pageInstance)).getIdentifier())) {
					map.put("cached", true);
				}
			}
			result.add(map);
		}
		GALog.d("history&caches" + result.toString());
		return result;
	}
	
	/**
	 * Switching to another identifier drops the loaded history and every cached container, but
	 * only when the history had been loaded; the next access reloads it from the new key.
	 */
	public static void registHistoryIdentifier(String _historyIdentifier) {
		if (!TextUtils.equals(_historyIdentifier, historyIdentifier)) {
			if (containerHistorys != null) {
				containerHistorys.clear();
				GANavigatorContatiners.clear();
				containerHistorys = null;
			}
		}
		historyIdentifier = _historyIdentifier;
	}
	
	private static ArrayList<String> getContainerHistorysValue() {
		if (containerHistorys == null) {
			containerHistorys = new ArrayList<String>();
			String key = TextUtils.isEmpty(historyIdentifier) ? "com.priberix.garouter.globalhistory" : "com.priberix.garouter." + historyIdentifier;
			ArrayList<String> localHistoys = GAStorage.getInstance().get(key, ArrayList.class);
			if (localHistoys != null) {
				containerHistorys.addAll(localHistoys);
			}
		}
		return containerHistorys;
	}
	
	/**
	 * Deletes the stored history for the current key; the in-memory list is dropped and reloaded
	 * from storage on next use.
	 */
	public static void clearContainerHistory() {
		String key = TextUtils.isEmpty(historyIdentifier) ? "com.priberix.garouter.globalhistory" : "com.priberix.garouter." + historyIdentifier;
		GAStorage.getInstance().remove(key);
		containerHistorys = null;
	}
	
	/**
	 * Removes the container with this identifier from the cache, taking the last match if there
	 * are several. Its pages are destroyed only when it is not on the root's stack.
	 */
	public static void clearContainerCache(String identifier) {
		if (TextUtils.isEmpty(identifier)) {
			return;
		}
		PageHolder holder = null;
		for (PageHolder c : GANavigatorContatiners) {
			if (c.pageInstance instanceof GANavigator) {
				if (identifier.equals(((GANavigator) c.pageInstance).getIdentifier())) {
					holder = c;
				}
			}
		}
		if (holder != null) {
			if (rootNavigator.pageStack.contains(holder) == false) {
				((GANavigator) (holder.pageInstance)).clearPageStacks(null, null);
			}
			GANavigatorContatiners.remove(holder);
		}
	}
	
	/**
	 * Same as above for all cached containers, then empties the list.
	 */
	public static void clearContainerCache() {
		for (PageHolder holder : GANavigatorContatiners) {
			if (rootNavigator.pageStack.contains(holder) == false) {
				((GANavigator) (holder.pageInstance)).clearPageStacks(null, null);
			}
		}
		GANavigatorContatiners.clear();
	}
	
	public boolean haveContainerBar() {
		return containerBarView != null;
	}
	
	public View getContainerBarViewLayout() {
		return mContainerBarLayout;
	}
	
	/**
	 * The goWithClearPush overloads fill the missing arguments with null and all end in the
	 * four-argument version.
	 */
	@Deprecated
	public void goWithClearPush(String action) {
		goWithClearPush(action, null, null, null);
	}
	
	@Deprecated
	public void goWithClearPush(String action, String url) {
		goWithClearPush(action, url, null, null);
	}
	
	@Deprecated
	public void goWithClearPush(String action, Map<String, Object> pageContextsParam) {
		goWithClearPush(action, null, pageContextsParam, null);
	}
	
	@Deprecated
	public void goWithClearPush(String action, String forwardUrl, PageCallback callback) {
		goWithClearPush(action, forwardUrl, null, callback);
	}
	
	@Deprecated
	public void goWithClearPush(String action, String forwardUrl, Map<String, Object> pageContextsParam) {
		goWithClearPush(action, forwardUrl, pageContextsParam, null);
	}
	
	@Deprecated
	public void goWithClearPush(final String action, final String forwardUrl, final Map<String, Object> pageContextsParam, final PageCallback callback) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			ThreadUtils.postOnUIThread(new Runnable() {
				@Override
				public void run() {
					goWithClearPushOnMainThread(action, forwardUrl, pageContextsParam, callback);
				}
			});
		} else {
			goWithClearPushOnMainThread(action, forwardUrl, pageContextsParam, callback);
		}
	}
	
	/**
	 * 先弹出到pushFlow标记的页面，再执行forward、backward或replace
	 *
	 * @param action
	 * @param forwardUrl
	 * @param pageContextParam
	 * @param callback
	 */
	private void goWithClearPushOnMainThread(String action, String forwardUrl, Map<String, Object> pageContextParam, PageCallback callback) {
		// For forward and replace, the stack is popped down to the latest flow mark without
		// animation, destroying the popped pages, and the new page is then opened from there; with
		// no flow mark, nothing happens. backward becomes popflow, and any other action is
		// ignored.
		if ("forward".equals(action)) {
			PageHolder pageHolder = getTopFlowPageHolder(0);
			if (pageHolder != null) {
				popPageFromStackTo(pageHolder.pageInstance, null);
				forward(forwardUrl, callback, pageContextParam);
			}
		} else if ("backward".equals(action)) {
			popFlow(null, pageContextParam);
		} else if ("replace".equals(action)) {
			PageHolder pageHolder = getTopFlowPageHolder(0);
			if (pageHolder != null) {
				popPageFromStackTo(pageHolder.pageInstance, null);
				replace(forwardUrl, callback, pageContextParam);
			}
		}
	}
	
	/**
	 * 标记Navigator中的当前页面，作为以后popFlow的目标对象
	 */
	@Deprecated
	public void pushFlow() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			ThreadUtils.postOnUIThread(new Runnable() {
				@Override
				public void run() {
					pushFlowMainThread();
				}
			});
		} else {
			pushFlowMainThread();
		}
	}
	
	/**
	 * 返回到pushFlow标记的页面<br/>
	 */
	@Deprecated
	public void popFlow(String withUrl) {
		popFlow(withUrl, null);
	}
	
	/**
	 * 返回到pushFlow标记的页面<br/>
	 */
	@Deprecated
	public void popFlow(final String withUrl, final Map<String, Object> contextsParams) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			ThreadUtils.postOnUIThread(new Runnable() {
				@Override
				public void run() {
					popFlowOnMainThread(withUrl, contextsParams);
				}
			});
		} else {
			popFlowOnMainThread(withUrl, contextsParams);
		}
	}
	
	/**
	 * Calls delayEndAction on the running animation; with no animation running, nothing happens.
	 */
	public void triggerAnimation() {
		if (pageAnimationRunning != null) {
			pageAnimationRunning.delayEndAction();
		}
	}
	
	/**
	 * 通知栈顶页面执行rollup
	 */
	public void rollup() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			ThreadUtils.postOnUIThread(new Runnable() {
				@Override
				public void run() {
					rollupOnMainThread();
				}
			});
		} else {
			rollupOnMainThread();
		}
	}
	
	@Override
	public boolean onEnableBackPressed() {
		CollectionGalleonAction.collectionPageLifecycle(TAG, "onEnableBackPressed");
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		CollectionGalleonAction.collectionPageLifecycle(TAG, "onActivityResult");
	}
	
	@Override
	public void onPageInit() {
		CollectionGalleonAction.collectionPageLifecycle(TAG, "onPageInit");
	}
	
	@Override
	public void onPageWillBeShown() {
		// This callback and the other lifecycle callbacks below pass the call to the top page only
		// while childLifeAllow is set. As a result, the container's pages see lifecycle events
		// only after a switch to the container has finished.
		CollectionGalleonAction.collectionPageLifecycle(TAG, "onPageWillBeShown");
		PageHolder page = getTopPageHolder();
		if (page == null) {
			return;
		}
		if (page.pageInstance instanceof GAPageLifeCircle && childLifeAllow) {
			((GAPageLifeCircle) page.pageInstance).onPageWillBeShown();
		}
	}
	
	@Override
	public void onPageDidShown() {
		// After forwarding, a container with an identifier moves that identifier to the front of
		// the history, if it is present there, and writes the whole list to GAStorage as JSON.
		CollectionGalleonAction.collectionPageLifecycle(TAG, "onPageDidShown");
		GALog.d("navigator : onPageDidShown");
		PageHolder page = getTopPageHolder();
		if (page == null) {
			return;
		}
		if (page.pageInstance instanceof GAPageLifeCircle && childLifeAllow) {
			((GAPageLifeCircle) page.pageInstance).onPageDidShown();
		}
		if (TextUtils.isEmpty(identifier)) {
			return;
		}
		if (containerHistorys == null) {
			containerHistorys = new ArrayList<String>();
			String key = TextUtils.isEmpty(historyIdentifier) ? "com.priberix.garouter.globalhistory" : "com.priberix.garouter." + historyIdentifier;
			ArrayList<String> localHistoys = GAStorage.getInstance().get(key, ArrayList.class);
			if (localHistoys != null) {
				containerHistorys.addAll(localHistoys);
			}
		}
		// 维护访问历史
		if (containerHistorys.contains(identifier)) {
			containerHistorys.remove(identifier);
			containerHistorys.add(0, identifier);
		}
		String key = TextUtils.isEmpty(historyIdentifier) ? "com.priberix.garouter.globalhistory" : "com.priberix.garouter." + historyIdentifier;
		// Stored as a JSON string under the current history key; the lazy loads read it back with
		// GAStorage's get as an ArrayList.
		GAStorage.getInstance().set(key, new Gson().toJson(containerHistorys));
	}
	
	@Override
	public void onPageWillBackwardToMe() {
		CollectionGalleonAction.collectionPageLifecycle(TAG, "onPageWillBackwardToMe");
		PageHolder page = getTopPageHolder();
		if (page == null) {
			return;
		}
		if (page.pageInstance instanceof GAPageLifeCircle && childLifeAllow) {
			((GAPageLifeCircle) page.pageInstance).onPageWillBackwardToMe();
		}
	}
	
	@Override
	public void onPageWillForwardToMe() {
		CollectionGalleonAction.collectionPageLifecycle(TAG, "onPageWillForwardToMe");
		PageHolder page = getTopPageHolder();
		if (page == null) {
			return;
		}
		if (page.pageInstance instanceof GAPageLifeCircle && childLifeAllow) {
			((GAPageLifeCircle) page.pageInstance).onPageWillForwardToMe();
		}
	}
	
	@Override
	public void onPageWillBeHidden() {
		CollectionGalleonAction.collectionPageLifecycle(TAG, "onPageWillBeHidden");
		PageHolder page = getTopPageHolder();
		if (page == null) {
			return;
		}
		if (page.pageInstance instanceof GAPageLifeCircle && childLifeAllow) {
			((GAPageLifeCircle) page.pageInstance).onPageWillBeHidden();
		}
	}
	
	@Override
	public void onPageDidHidden() {
		CollectionGalleonAction.collectionPageLifecycle(TAG, "onPageDidHidden");
		PageHolder page = getTopPageHolder();
		if (page == null) {
			return;
		}
		if (page.pageInstance instanceof GAPageLifeCircle && childLifeAllow) {
			((GAPageLifeCircle) page.pageInstance).onPageDidHidden();
		}
	}
	
	@Override
	public void onPageWillBackwardFromMe() {
		CollectionGalleonAction.collectionPageLifecycle(TAG, "onPageWillBackwardFromMe");
		PageHolder page = getTopPageHolder();
		if (page == null) {
			return;
		}
		if (page.pageInstance instanceof GAPageLifeCircle && childLifeAllow) {
			((GAPageLifeCircle) page.pageInstance).onPageWillBackwardFromMe();
		}
	}
	
	@Override
	public void onPageWillForwardFromMe() {
		CollectionGalleonAction.collectionPageLifecycle(TAG, "onPageWillForwardFromMe");
		PageHolder page = getTopPageHolder();
		if (page == null) {
			return;
		}
		if (page.pageInstance instanceof GAPageLifeCircle && childLifeAllow) {
			((GAPageLifeCircle) page.pageInstance).onPageWillForwardFromMe();
		}
	}
	
	@Override
	public void onPageDidBackwardToMe() {
		CollectionGalleonAction.collectionPageLifecycle(TAG, "onPageDidBackwardToMe");
		PageHolder page = getTopPageHolder();
		if (page == null) {
			return;
		}
		if (page.pageInstance instanceof GAPageLifeCircle && childLifeAllow) {
			((GAPageLifeCircle) page.pageInstance).onPageDidBackwardToMe();
		}
	}
	
	@Override
	public void onPageDidForwardToMe() {
		CollectionGalleonAction.collectionPageLifecycle(TAG, "onPageDidForwardToMe");
		PageHolder page = getTopPageHolder();
		if (page == null) {
			return;
		}
		if (page.pageInstance instanceof GAPageLifeCircle && childLifeAllow) {
			((GAPageLifeCircle) page.pageInstance).onPageDidForwardToMe();
		}
	}
	
	@Override
	public void onPageDidBackwardFromMe() {
		CollectionGalleonAction.collectionPageLifecycle(TAG, "onPageDidBackwardFromMe");
		PageHolder page = getTopPageHolder();
		if (page == null) {
			return;
		}
		if (page.pageInstance instanceof GAPageLifeCircle && childLifeAllow) {
			((GAPageLifeCircle) page.pageInstance).onPageDidBackwardFromMe();
		}
	}
	
	@Override
	public void onPageDidForwardFromMe() {
		CollectionGalleonAction.collectionPageLifecycle(TAG, "onPageDidForwardFromMe");
		PageHolder page = getTopPageHolder();
		if (page == null) {
			return;
		}
		if (page.pageInstance instanceof GAPageLifeCircle && childLifeAllow) {
			((GAPageLifeCircle) page.pageInstance).onPageDidForwardFromMe();
		}
	}
	
	@Override
	public void pageReload() {
		// Unlike the other callbacks, this one is not recorded, but it follows the same forwarding
		// rule.
		PageHolder page = getTopPageHolder();
		if (page == null) {
			return;
		}
		if (page.pageInstance instanceof GAPageLifeCircle && childLifeAllow) {
			((GAPageLifeCircle) page.pageInstance).pageReload();
		}
	}
	
	@Override
	public void onPageDidLoad() {
		CollectionGalleonAction.collectionPageLifecycle(TAG, "onPageDidLoad");
	}
	
	public String getReplaceStateUrl() {
		return replaceStateUrl;
	}
	
	public void setReplaceStateUrl(String replaceStateUrl) {
		this.replaceStateUrl = replaceStateUrl;
	}
	
	/**
	 * True from the moment a transition is set up until its animation ends; immediate switches
	 * never set it.
	 */
	public boolean isPageAnimating() {
		return interceptTouch;
	}
	
}
