/*
 * Keeps per-type pools of high-value ads topped up to a configured minimum cache count. startFill
 * loads the pool config (the stored copy while it is under 12 hours old, otherwise a network
 * fetch), drops types that already meet their minimum and starts up to count loads at once. Each
 * load finished through fillItem calls fillNext, which takes the next item from poolItems until
 * the list is empty and no type is loading, then hands over to the bottom pool. Single types are
 * filled through fillPositionType, refreshPool and checkAndFill via preloadItem. A type still
 * short after a load gets a delayed refill whose delay grows with its retry count, and loaded ads
 * are pushed to registered listeners.
 */
package com.telmeno.core.adcore.ad.loader;

import android.text.format.DateUtils;

import com.telmeno.core.adcore.ad.cache.ValidCache;
import com.telmeno.core.adcore.ad.controller.PositionConfigController;
import com.telmeno.core.adcore.ad.data.AdInfo;
import com.telmeno.core.adcore.ad.data.HighEcpmPositionConfigBean;
import com.telmeno.core.adcore.ad.data.PositionConfigBean;
import com.telmeno.core.adcore.ad.listener.SimpleAdListener;
import com.telmeno.core.adcore.ad.loader.cache.AdLoaderCachePool;
import com.telmeno.core.adcore.ad.loader.cache.PositionConfigCache;
import com.telmeno.core.adcore.ad.loader.config.GlobalConfigBean;
import com.telmeno.core.adcore.ad.statistics.StatisticsHelp;
import com.telmeno.core.adcore.ad.statistics.bean.StatisticsErrorBean;
import com.telmeno.core.adcore.core.AdWorker;
import com.telmeno.core.adcore.core.AdWorkerParams;
import com.telmeno.core.adcore.core.SceneAdSdk;
import com.telmeno.core.adcore.core.listeners.ValueListener;
import com.telmeno.core.base.common.ad.SceneAdRequest;
import com.telmeno.core.base.net.ICommonRequestListener;
import com.telmeno.core.base.utils.log.LogUtils;
import com.telmeno.core.base.utils.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 高价值池加载类(负责刷新和预加载)
 */
public final class AdHighEcpmPoolLoader {
    private final static String LOG_TAG="xmscenesdk_AD_HIGH_ECPM";

    /**
     * Work queue of the current full round: startFill replaces it with the merged config list,
     * fillPoolItems drops types that already meet their minimum, and fillItem removes each item it
     * handles from the head.
     */
    private List<HighEcpmPositionConfigBean.HighEcpmPositionConfigItem> poolItems=new ArrayList<>();

    /**
     * Set only when a network config request succeeds; it starts at 0, so isConfigExpired reports
     * expired until the first such success in this instance.
     */
    private long lastConfigTime;
    /**
     * Stamped before every config load or forced refresh and passed, with lastResponseTime, into
     * each loadFillHighEcpmPool call.
     */
    private long lastRequestTime;

    /**
     * Stamped whenever a config answer is settled, whether fetched, failed or served from the
     * stored copy.
     */
    private long lastResponseTime;

    /**
     * Position types with a load in flight, guarded by lock; fillItem and preloadItem skip a type
     * found here, and fillNext ends a round only once this set is empty.
     */
    private final Set<String> loadingTypes = new HashSet<String>();
    /**
     * Retry level per position type; it is 0 after a successful load and is raised by
     * runDelayedFill when a delayed refill still finds the cache short.
     */
    private final Map<String, Integer> retryCounts = new HashMap<String, Integer>();
    /**
     * Types with a delayed refill already posted; scheduleRetry and checkAndFill check it so only
     * one timer per type is pending.
     */
    private final Set<String> delayedTypes = Collections.synchronizedSet(new HashSet<String>());
    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Receivers of every successfully loaded ad, from both fillItem and preloadItem.
     */
    private final List<ValueListener<ValidCache>> listeners = new ArrayList<>();

    public static AdHighEcpmPoolLoader getInstance(){
        return SingletonHolder.instance;
    }


    /**
     * True from startFill until the full round ends or cannot start; while true, checkAndFill does
     * nothing.
     */
    private final AtomicBoolean filling=new AtomicBoolean(false);


    /**
     * 初始化高价池类型的重试次数
     */
    private void initRetryCount(String positionType){
        // Guarantees the type maps to a non-null value so getRetryCount can unbox the result; a
        // missing key or a null value both become 0.
        if (retryCounts.containsKey(positionType)){
            if (retryCounts.get(positionType)==null){
                retryCounts.put(positionType, 0);
            }
        } else {
            retryCounts.put(positionType, 0);
        }
    }

    /**
     * 判断该广告位类型是否正在预加载
     */
    private boolean isLoading(String positionType) {
        // Read lock lets several checks run together while addLoading and removeLoading take the
        // write lock.
        try {
            lock.readLock().lock();
            return loadingTypes.contains(positionType);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 移除正在预加载的广告位类型
     */
    private void removeLoading(String positionType) {
        lock.writeLock().lock();
        try {
            loadingTypes.remove(positionType);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Called after a successful load or when a delayed refill finds the cache full, so the next
     * retry starts again at level 1 with the shortest delay.
     */
    private void resetRetryCount(String positionType) {
        retryCounts.put(positionType, 0);
        LogUtils.logd(LOG_TAG, "高价池【" + positionType + "】填充成功，重置重试次数为0");
    }

    /**
     * 添加正在预加载的广告位类型
     */
    private void addLoading(String positionType) {
        lock.writeLock().lock();
        try {
            loadingTypes.add(positionType);
        } finally {
            lock.writeLock().unlock();
        }
    }


    /**
     * 预加载当前条目
     */
    private void preloadItem(final HighEcpmPositionConfigBean.HighEcpmPositionConfigItem positionConfigBean) {
        // The int position type is turned into a string because loadingTypes, retryCounts and
        // delayedTypes are all keyed by string.
        final String adPositionType = String.valueOf(positionConfigBean.getAdPositionType());
        final String adPoolId = positionConfigBean.getAdPoolId();

        // Unlike fillItem, this path never touches poolItems. It calls fillNext only to end a full
        // round that is left waiting on this load, and it schedules a retry on every failure,
        // whether or not the pool has configs.
        if (isLoading(adPositionType)) {
            LogUtils.logi(LOG_TAG, "当前高价值类型正在预加载缓存中，忽略重复调用，高价值类型：" + adPositionType + "，ID：" + adPoolId);
            return;
        }

        // Unlike fillItem, the worker gets null params and no custom log tag.
        final AdWorker adWorker = new AdWorker(SceneAdSdk.getApplication(), new SceneAdRequest(adPoolId), null);
        adWorker.setAdListener(new SimpleAdListener() {
            @Override
            public void onAdLoaded() {
                LogUtils.logi(LOG_TAG,"预加载结束，高价值广告池："+ adPoolId);
                removeLoading(adPositionType);
                // A single-type load can outlast a full round whose queue is already drained;
                // calling fillNext here lets that round end once this last load finishes.
                if (filling.get() && poolItems.isEmpty()) {
                    fillNext();
                }
                // Loaded ads go to listeners with their int position type.
                notifyListeners(adWorker.getAdInfo(),positionConfigBean.getAdPositionType());

                //预加载成功，调用重置方法
                scheduleRetry(true, adPositionType, positionConfigBean);
            }
            @Override
            public void onAdFailed(String message) {
                LogUtils.logi(LOG_TAG,"预加载结束，高价值广告池："+ adPoolId);
                removeLoading(adPositionType);
                if (filling.get() && poolItems.isEmpty()) {
                    fillNext();
                }

                // Retries after a failure even when the pool has no ad or bid configs, which
                // fillItem does not do.
                scheduleRetry(false, adPositionType, positionConfigBean);
            }
        });
        LogUtils.logi(LOG_TAG,"开始预加载，高价值广告池："+ adPoolId);
        adWorker.loadFillHighEcpmPool(positionConfigBean, lastRequestTime, lastResponseTime);
        addLoading(adPositionType);
    }
    /**
     * 处理单个高价值广告池补充
     */
    private void fillItem(final HighEcpmPositionConfigBean.HighEcpmPositionConfigItem positionConfigBean) {
        // Full-round counterpart of preloadItem: it consumes poolItems and always continues the
        // chain with fillNext when it finishes.
        final String adPositionType = String.valueOf(positionConfigBean.getAdPositionType());
        final String adPoolId = positionConfigBean.getAdPoolId();

        //这里判断该类型是否已经在填充缓存了
        if (isLoading(adPositionType)){
            // A type already loading, for example through a single-type refill, is dropped from
            // the queue, and the next item is started in its place so the round is not left short
            // of a load.
            LogUtils.logi(LOG_TAG,"当前高价值类型正在预加载缓存中，忽略重复调用，高价值类型："+ adPositionType+"，ID："+adPoolId);
            poolItems.remove(positionConfigBean);
            //填充下一个
            fillNext();
            return;
        }

        // The worker writes its log under a tag with the pool id appended.
        final AdWorker adWorker = new AdWorker(SceneAdSdk.getApplication(), new SceneAdRequest(adPoolId), new AdWorkerParams());
        adWorker.setAdListener(new SimpleAdListener(){
            @Override
            public void onAdLoaded() {
                LogUtils.logi(LOG_TAG,"预加载结束，高价值类型："+ adPositionType+"，ID："+adPoolId);
                removeLoading(adPositionType);

                // The next queued item starts before listeners are told about this ad, so the
                // chain keeps moving whether or not the load worked.
                fillNext();

                notifyListeners(adWorker.getAdInfo(),positionConfigBean.getAdPositionType());

                //预加载成功，调用重置方法
                scheduleRetry(true, adPositionType, positionConfigBean);
            }

            @Override
            public void onAdFailed(String message) {
                LogUtils.logw(LOG_TAG,"预加载结束，高价值类型："+ adPositionType+"，ID："+adPoolId);
                removeLoading(adPositionType);
                // After moving the chain on, a retry is scheduled only if the pool has at least
                // one ad config or bid config; a pool with neither would fail again on every
                // retry.
                fillNext();
                ArrayList<PositionConfigBean.PositionConfigItem> adConfigs = positionConfigBean.getAdConfig();
                ArrayList<PositionConfigBean.PositionConfigItem> bidConfigs = positionConfigBean.getBidConfigs();
                boolean exist = (adConfigs != null && !adConfigs.isEmpty()) || (bidConfigs != null && !bidConfigs.isEmpty());
                //如果当前的池是存在配置的，那么继续重试
                if (exist) {
                    scheduleRetry(false, adPositionType, positionConfigBean);
                }
            }
        });
        LogUtils.logi(LOG_TAG,"开始预加载，高价值类型："+ adPositionType+"，ID："+adPoolId);
        adWorker.setAdWorkerLog("xmscenesdk_AD_HIGH_ECPM_"+adPoolId);
        adWorker.loadFillHighEcpmPool(positionConfigBean, lastRequestTime, lastResponseTime);
        //从配置列表中删除
        poolItems.remove(positionConfigBean);
        // The type is marked loading after the load call is issued; both callbacks clear it with
        // removeLoading.
        addLoading(adPositionType);
    }

    /**
     * Listeners are kept in a plain list and called in order of registration.
     */
    public void addListener(ValueListener<ValidCache> listener){
        listeners.add(listener);
    }

    public boolean removeListener(ValueListener<ValidCache> listener){
        return listeners.remove(listener);
    }

    /**
     * Each listener gets its own new ValidCache built from the ad info, the constant 2 and the
     * position type.
     */
    private void notifyListeners(AdInfo adInfo,int adPositionType){
        for (ValueListener<ValidCache> listener : listeners) {
            listener.onValue(new ValidCache(adInfo,2,adPositionType));
        }
    }

    /**
     * The instance is created when this holder class is first used, which happens on the first
     * getInstance call.
     */
    public static class SingletonHolder{
        private static final AdHighEcpmPoolLoader instance = new AdHighEcpmPoolLoader();
    }

    /**
     * 开始填充
     * @param count 填充轮次
     */
    public void startFill(final int count){
        // Starts a full round; count caps how many fillItem chains run in parallel.
        LogUtils.logi(LOG_TAG,"开始自动填充高价值广告池");
        // Marks the round as running; if a round is already running the flag stays true and a new
        // config load still starts.
        filling.compareAndSet(false,true);

        loadConfig(new ICommonRequestListener<List<HighEcpmPositionConfigBean.HighEcpmPositionConfigItem>>() {
            @Override
            public void onSuccess(List<HighEcpmPositionConfigBean.HighEcpmPositionConfigItem> poolConfigs) {
                // The queue is replaced by the freshly merged list, so items left from an earlier
                // round are discarded.
                poolItems=poolConfigs;
                fillPoolItems(count);
            }

            @Override
            public void onFail(String message) {
                LogUtils.logi(LOG_TAG,"开始自动填充高价值广告池："+ message);
                // With no config at all the round cannot start, so the flag is cleared and
                // checkAndFill may trigger fills again.
                filling.compareAndSet(true,false);
            }
        });
    }

    /**
     * 填充当前池到缓存池
     * @param count 填充次数
     */
    private void fillPoolItems(int count){

        // An empty or missing config ends the round straight away and passes control to the bottom
        // pool.
        if (poolItems==null||poolItems.isEmpty()) {
            LogUtils.logi(LOG_TAG,"自动填充高价值广告池为空");
            filling.compareAndSet(true,false);
            AdPreLoader.getInstance().fillBottomPool();
            return;
        }

        //先查询是否全部达标
        List<HighEcpmPositionConfigBean.HighEcpmPositionConfigItem> filledItems = new ArrayList<>();
        // Types that already meet their minimum are collected first and removed afterwards,
        // because removing from poolItems while iterating it would throw.
        for (HighEcpmPositionConfigBean.HighEcpmPositionConfigItem poolItem : poolItems) {
            //已经满足的
            if (hasEnoughCache(poolItem)){
                filledItems.add(poolItem);
            }
        }

        //删除已达标条目
        poolItems.removeAll(filledItems);

        //全部达标
        if (poolItems.isEmpty()){
            LogUtils.logi(LOG_TAG,"高价值广告池为空");
            AdPreLoader.getInstance().fillBottomPool();
            filling.compareAndSet(true,false);
            return;
        }

        //取小的次数
        if (poolItems.size() < count){
            // Example: count 3 with 2 items left gives 2 parallel starts.
            count=poolItems.size();
        }


        for (int i=0;i<count;i++){
            // fillItem can chain into fillNext on a type that is already loading, which may drain
            // the queue before the loop ends; this check stops the loop from reading an empty
            // list.
            if (poolItems.isEmpty()) {
                return;
            }
            // Always takes the head, because fillItem removes the item it was given before this
            // loop asks for the next one.
            fillItem(poolItems.get(0));
        }

    }

    /**
     * 判断是否有类型处于预加载缓存的过程中
     */
    private boolean hasLoading() {
        // Used by fillNext to decide whether the round is over; any in-flight type, full-round or
        // single-type, keeps the round open.
        try {
            lock.readLock().lock();
            return loadingTypes.size()>0;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 判断是否有足够的缓存的个数
     */
    private boolean hasEnoughCache(HighEcpmPositionConfigBean.HighEcpmPositionConfigItem positionConfigBean) {
        String adPositionType = String.valueOf(positionConfigBean.getAdPositionType());
        // Counts cached ads of this position type in the shared cache pool, with the second
        // argument set to true.
        int cacheCount=AdLoaderCachePool.getInstance().getCacheCount(adPositionType,true);
        // Example: minCacheCount 2 with 1 cached ad gives false, so the type is still filled; a
        // minimum of 0 is always met.
        boolean enough = cacheCount >= positionConfigBean.minCacheCount;
        LogUtils.logd(LOG_TAG, "检查高价池类型【" + adPositionType + "】，当前缓存个数：" + cacheCount + "，服务器配置最低个数：" + positionConfigBean.minCacheCount);
        return enough;
    }



    /**
     * Creates a 0 entry on first use, so a type never seen before starts at level 1 in
     * scheduleRetry.
     */
    private int getRetryCount(String positionType){
        initRetryCount(positionType);
        return retryCounts.get(positionType);
    }

    /**
     * 配置是否过期
     */
    public boolean isConfigExpired(HighEcpmPositionConfigBean positionConfigBean) {
        // 缓存保留12小时
        long cacheTime = 12 * DateUtils.HOUR_IN_MILLIS;
        // A null config always counts as expired.
        return (System.currentTimeMillis()-lastConfigTime)>cacheTime || positionConfigBean==null;
    }

    /**
     * 加载配置
     */
    private void loadConfig(final ICommonRequestListener<List<HighEcpmPositionConfigBean.HighEcpmPositionConfigItem>> requestListener){
        // The stored config is used only while it is not expired; otherwise a network request is
        // made, with the stored copy as fallback.
        lastRequestTime=System.currentTimeMillis();
        final HighEcpmPositionConfigBean positionConfigBean = PositionConfigCache.getHighEcpmConfig();
        if (isConfigExpired(positionConfigBean)) {
            PositionConfigController.getInstance(SceneAdSdk.getApplication()).requestHighEcpmConfig(new ICommonRequestListener<HighEcpmPositionConfigBean>() {
                @Override
                public void onSuccess(HighEcpmPositionConfigBean response) {
                    lastConfigTime=System.currentTimeMillis();
                    lastResponseTime=System.currentTimeMillis();
                    // The bottom pool loader gets the same config before the listener runs, on
                    // every success or fallback path here.
                    BottomAdPoolLoader.getInstance().applyHighEcpmConfig(response);
                    // The listener runs before the new config is saved, so code inside it that
                    // reads PositionConfigCache still sees the earlier config.
                    requestListener.onSuccess(mergePoolConfigs(response));
                    PositionConfigCache.saveHighEcpmConfig(response);
                }

                @Override
                public void onFail(String error) {
                    // A failed fetch still counts as a response for lastResponseTime, but leaves
                    // lastConfigTime alone, so the next load tries the network again.
                    lastResponseTime=System.currentTimeMillis();
                    StatisticsErrorBean errorBean=new StatisticsErrorBean();
                    errorBean.errorScene="获取高价值广告池配置";
                    errorBean.errorMessage=error;
                    StatisticsHelp.collectError(errorBean);

                    // Falling back to the stored copy reports success even though that copy is
                    // expired; only when nothing is stored does the listener see a failure.
                    if (positionConfigBean != null) {
                        BottomAdPoolLoader.getInstance().applyHighEcpmConfig(positionConfigBean);
                        requestListener.onSuccess(mergePoolConfigs(positionConfigBean));
                    }else{
                        requestListener.onFail(error);
                    }
                }

            });
        }else{
            // An unexpired stored config answers at once without a network request, so
            // lastRequestTime and lastResponseTime end up almost equal.
            lastResponseTime=System.currentTimeMillis();
            //使用未过期的缓存配置
            BottomAdPoolLoader.getInstance().applyHighEcpmConfig(positionConfigBean);
            requestListener.onSuccess(mergePoolConfigs(positionConfigBean));
        }
    }

    /**
     * Called with a position type to see whether its pool needs topping up; during a full round,
     * or while a delayed refill is pending for the type, it does nothing.
     */
    public void checkAndFill(String positionType,String positionId){
        if(filling.get()){
            LogUtils.logw(LOG_TAG,"高价池填充中，本次检查，不需要发起填充");
            return;
        }
        //先检查当前是否已经设置了延时填充，如果设置了，就直接返回
        if (delayedTypes.contains(positionType)) {
            LogUtils.logw(LOG_TAG, "填充高价值广告池 " + positionType + ", 已在延时重试中，不重复发起填充");
            return;
        }
        // findItem returns null when the stored config is expired or lacks the type; in either
        // case a forced refresh is started, as it also is when the cache is short.
        HighEcpmPositionConfigBean.HighEcpmPositionConfigItem positionConfigItem=findItem(positionType);
        if (positionConfigItem ==null||!hasEnoughCache(positionConfigItem)){
            LogUtils.logd(AdHighEcpmPoolLoader.LOG_TAG,"positionId："+ positionId+"，[高价值广告位] 类型-[" +positionType+"] 配置为空或缓存数量不足");
            //刷新高价值
            AdHighEcpmPoolLoader.getInstance().refreshPool(positionType);
        }
    }


    /**
     * Called after every fillItem load finishes and when a queued type is skipped, so each call
     * starts at most one new load.
     */
    private void fillNext(){
        //1.配置列表中还有未填充的条目
        if (!poolItems.isEmpty()){
            //2.填充本次的剩余值(只填充一次)
            fillItem(poolItems.get(0));
        }else{
            // The round ends only in the chain, or the single-type load (preloadItem), that finds
            // the list empty and no type still loading. It clears the filling flag and moves on to
            // the bottom pool.
            if (!hasLoading()){
                LogUtils.logd(LOG_TAG,"填充高价缓存池完成");
                filling.compareAndSet(true,false);
                AdPreLoader.getInstance().fillBottomPool();
            }
        }

    }


    /**
     * 当前条目的缓存未满足最低要求时，按重试阶级设置延时填充
     */
    private void scheduleRetry(boolean isAdLoaded, final String positionType, final HighEcpmPositionConfigBean.HighEcpmPositionConfigItem positionConfigBean) {
        // Example of the levels: a successful load resets the count to 0, so the first retry is
        // level 1; if that delayed refill still finds the cache short, runDelayedFill stores 1 and
        // the following failure schedules level 2.
        if (isAdLoaded) {
            resetRetryCount(positionType);
        }
        //已经够了，直接退出
        if (hasEnoughCache(positionConfigBean)) {
            // A type that reached its minimum needs no timer, and its retry level stays where it
            // is unless this call followed a successful load.
            LogUtils.logd(LOG_TAG, "高价池类型【" + positionConfigBean.getAdPositionType() + "】缓存填充完成");
            return;
        }

        //如果已经添加了延时设置了，那么直接退出，不再添加
        if (delayedTypes.contains(positionType)) {
            // Only one delayed refill per type may be pending; later failures before it fires add
            // nothing.
            LogUtils.logw(LOG_TAG, "填充高价值广告池 " + positionType + ", 已在延时重试中，本次不需要触发重试");
            return;
        }

        //计算重试阶级
        int retryLevel = getRetryCount(positionType) + 1;

        //计算重试延时时间
        int delay = computeRetryDelay(retryLevel, positionConfigBean);
        // The refill runs on the UI thread after the computed delay in milliseconds, and the type
        // is then listed in delayedTypes so other callers skip it.
        LogUtils.logi(LOG_TAG, "开始准备延迟自动填充高价值广告池，高价值类型：" + positionType + "，延迟时间：" + delay + "ms，当前重试阶级：" + retryLevel);

        //开始设置延时重试
        ThreadUtils.runInUIThreadDelayed(() -> runDelayedFill(positionConfigBean, positionType, retryLevel), delay);

        //标记为延时重试中，其他想要填充当前类型的位置不需要再填充了
        delayedTypes.add(positionType);
    }


    /**
     * 执行延迟填充任务
     *
     * @param positionConfigBean 配置Bean
     * @param positionType       类型
     * @param retryLevel         重试级别
     */
    private void runDelayedFill(HighEcpmPositionConfigBean.HighEcpmPositionConfigItem positionConfigBean, String positionType, int retryLevel) {
        // Runs when the delayed refill fires.
        LogUtils.logd(LOG_TAG, "高价池类型【" + positionConfigBean.getAdPositionType() + "】延时填充任务开始执行");
        // If other loads filled the cache in the meantime, the retry chain ends with the level
        // reset to 0.
        if (hasEnoughCache(positionConfigBean)) {
            LogUtils.logd(LOG_TAG, "高价池类型【" + positionConfigBean.getAdPositionType() + "】缓存填充完成");
            //达标了，就重置
            resetRetryCount(positionType);
            delayedTypes.remove(positionType);
            return;
        }

        //如果缓存没有能填充到对应的个数，那么更新重试次数
        setRetryCount(positionType,retryLevel);
        // The type is taken out of delayedTypes before the refill starts, so a failure of that
        // refill can schedule the next timer.
        delayedTypes.remove(positionType);
        // Goes through fillPositionType, so when AdPreLoader reports the high-value pool is not
        // filling the refill is skipped and no new timer is set until another load fails.
        fillPositionType(positionType);

    }

    /**
     * Stores the level reached; getRetryCount adds 1 to it for the next delay.
     */
    private void setRetryCount(String positionType,int retryCount){
        retryCounts.put(positionType, retryCount);
    }

    /**
     * 合并广告池配置（包含正常下发的广告池配置项和异常下发的广告池配置项）
     */
    private List<HighEcpmPositionConfigBean.HighEcpmPositionConfigItem> mergePoolConfigs(HighEcpmPositionConfigBean positionConfigBean){
        // Normal items come first and error items after; nothing is removed as duplicate, so a
        // type in both lists appears twice and lookups that stop at the first match use the normal
        // item.
        List<HighEcpmPositionConfigBean.HighEcpmPositionConfigItem> itemList = new ArrayList<>();
        List<HighEcpmPositionConfigBean.SuccessPositionConfigItem> successPoolConfigs = positionConfigBean.poolConfigs;
        if (successPoolConfigs != null && !successPoolConfigs.isEmpty()) {
            itemList.addAll(successPoolConfigs);
        }
        List<HighEcpmPositionConfigBean.ErrorPositionConfigItem> errorPoolConfigs = positionConfigBean.errorPoolConfigs;
        if (errorPoolConfigs!=null&&!errorPoolConfigs.isEmpty()){
            itemList.addAll(errorPoolConfigs);
        }
        return itemList;
    }

    /**
     * 查找对应条目配置
     */
    private HighEcpmPositionConfigBean.HighEcpmPositionConfigItem findItem(String positionType) {
        // Reads only the stored config and makes no request; with an expired or missing one it
        // returns null.
        HighEcpmPositionConfigBean cacheConfigBean = PositionConfigCache.getHighEcpmConfig();
        if (!isConfigExpired(cacheConfigBean)) {
            List<HighEcpmPositionConfigBean.HighEcpmPositionConfigItem> itemList = mergePoolConfigs(cacheConfigBean);
            for (HighEcpmPositionConfigBean.HighEcpmPositionConfigItem configBean : itemList) {
                if (String.valueOf(configBean.getAdPositionType()).equals(positionType)){
                    return configBean;
                }
            }
        }
        return null;
    }

    /**
     * 单独填充指定类型的高价值广告池（高价池需已开始填充）
     */
    public void fillPositionType(final String positionType){
        // This gate applies only here; refreshPool starts single-type fills without it.
        if(!AdPreLoader.getInstance().isHighEcpmPoolFilling()) {
            LogUtils.logw(LOG_TAG, "高价池还未开始填充，暂不单独填充该类型：" + positionType + ", 请检查是否使用了高价池填充时机分离的功能");
            return;
        }

        LogUtils.logi(LOG_TAG,"开始自动填充高价值广告池，高价值类型："+ positionType);
        //获取配置信息
        loadConfig(new ICommonRequestListener<List<HighEcpmPositionConfigBean.HighEcpmPositionConfigItem>>() {
            @Override
            public void onSuccess(List<HighEcpmPositionConfigBean.HighEcpmPositionConfigItem> poolConfigs) {
                // Only the first item with a matching position type is used; if it has enough
                // cache nothing is loaded.
                if (poolConfigs!=null&&!poolConfigs.isEmpty()){
                    //poolConfigs已经包含了配置异常的广告池信息
                    for (HighEcpmPositionConfigBean.HighEcpmPositionConfigItem positionConfigItem : poolConfigs) {
                        if (positionType.equals(String.valueOf(positionConfigItem.getAdPositionType()))) {
                            if (!hasEnoughCache(positionConfigItem)){
                                preloadItem(positionConfigItem);
                            }else{
                                LogUtils.logd(LOG_TAG,"高价池类型【" + positionConfigItem.getAdPositionType() + "】缓存个数充足，不需要填充");
                            }
                            return;
                        }
                    }
                    // Reached when the config has items but none for this type.
                    LogUtils.logi(LOG_TAG,"开始自动填充高价值广告池，高价值类型："+ positionType+" 下发数据为空");
                }else{
                    LogUtils.logi(LOG_TAG,"开始自动填充高价值广告池，高价值类型："+ positionType+" 下发数据为空");
                }
            }

            @Override
            public void onFail(String message) {
                LogUtils.logi(LOG_TAG,"自动填充高价值广告池，发生异常："+ message);
            }
        });
    }

    /**
     * 强制刷新高价值广告池配置，失败时使用上一次的缓存
     */
    public void forceRefresh(final ICommonRequestListener<List<HighEcpmPositionConfigBean.HighEcpmPositionConfigItem>> requestListener){
        // Always asks the network whatever the age of the stored config; the stored copy is read
        // first so a failure can fall back on it.
        lastRequestTime=System.currentTimeMillis();
        final HighEcpmPositionConfigBean positionConfigBean = PositionConfigCache.getHighEcpmConfig();
        PositionConfigController.getInstance(SceneAdSdk.getApplication()).requestHighEcpmConfig(new ICommonRequestListener<HighEcpmPositionConfigBean>() {
            @Override
            public void onSuccess(HighEcpmPositionConfigBean response) {
                lastConfigTime=System.currentTimeMillis();
                lastResponseTime=System.currentTimeMillis();

                BottomAdPoolLoader.getInstance().applyHighEcpmConfig(response);
                // As in loadConfig, the listener runs before the fresh config is saved, and
                // lastConfigTime is renewed so findItem and loadConfig treat it as current for 12
                // hours.
                requestListener.onSuccess(mergePoolConfigs(response));
                PositionConfigCache.saveHighEcpmConfig(response);
            }

            @Override
            public void onFail(String error) {
                lastResponseTime=System.currentTimeMillis();
                StatisticsErrorBean errorBean=new StatisticsErrorBean();
                errorBean.errorScene="获取高价值广告池配置";
                errorBean.errorMessage=error;
                StatisticsHelp.collectError(errorBean);

                // The fallback reports success, so callers such as refreshPool go on filling with
                // the older config.
                if (positionConfigBean!=null){
                    LogUtils.logi(AdHighEcpmPoolLoader.LOG_TAG, " 《强制刷新》 高价值广告池，失败，使用上一次的缓存，回调成功");
                    BottomAdPoolLoader.getInstance().applyHighEcpmConfig(positionConfigBean);
                    requestListener.onSuccess(mergePoolConfigs(positionConfigBean));
                }else {
                    LogUtils.logi(AdHighEcpmPoolLoader.LOG_TAG, " 《强制刷新》 高价值广告池，失败，也没有可供使用的缓存，回调失败！");
                    requestListener.onFail(error);
                }
            }

        });

    }



    /**
     * 强制刷新配置并自动填充指定类型的高价值广告池
     */
    public void refreshPool(final String positionType){
        // Used by checkAndFill; every call makes a network request, then fills the one type if it
        // is short.
        LogUtils.logi(LOG_TAG,"开始 《刷新》 并自动填充高价值广告池，高价值类型："+ positionType);
        forceRefresh(new ICommonRequestListener<List<HighEcpmPositionConfigBean.HighEcpmPositionConfigItem>>() {
            @Override
            public void onSuccess(List<HighEcpmPositionConfigBean.HighEcpmPositionConfigItem> poolConfigs) {
                if (poolConfigs!=null&&!poolConfigs.isEmpty()){
                    //poolConfigs已经包含了配置异常的广告池信息
                    for (HighEcpmPositionConfigBean.HighEcpmPositionConfigItem positionConfigItem : poolConfigs) {
                        // Matching stops at the first item of this type, so the normal config wins
                        // over an error config for the same type.
                        if (positionType.equals(String.valueOf(positionConfigItem.getAdPositionType()))) {
                            if (!hasEnoughCache(positionConfigItem)){
                                preloadItem(positionConfigItem);
                            }else{
                                LogUtils.logd(LOG_TAG,"高价池[" + positionType + "]缓存数据充足，不需要填充");
                            }
                            return;
                        }
                    }
                    LogUtils.logi(LOG_TAG,"开始自动填充高价值广告池，高价值类型："+ positionType+" 下发数据为空");
                }else{
                    LogUtils.logi(LOG_TAG,"开始自动填充高价值广告池，高价值类型："+ positionType+" 下发数据为空");
                }
            }

            @Override
            public void onFail(String message) {
                LogUtils.logi(LOG_TAG,"自动填充高价值广告池，发生异常："+ message);
            }
        });
    }


    /**
     * 重试时间=min(最小时间+(最大时间-最小时间)/max(1,次数-1)*(当前重试阶级-1), 最大时间)，返回毫秒
     * @param retryLevel 当前重试阶级
     * @param positionConfigBean 配置项
     * @return 延迟时间（毫秒）
     */
    public static int computeRetryDelay(int retryLevel, HighEcpmPositionConfigBean.HighEcpmPositionConfigItem positionConfigBean){
        // Example: minDuration 5, maxDuration 65, stepCount 4 gives divisor 3 and gap 20, so
        // levels 1 to 4 give 5, 25, 45 and 65 seconds, and level 5 gives min(85, 65), so 65
        // seconds.
        int stepDivisor =  Math.max(1,positionConfigBean.stepCount - 1);
        // Integer division drops remainders: min 5, max 15, stepCount 4 gives gap 3, so level 4 is
        // 14 seconds, not 15.
        int gap = (positionConfigBean.maxDuration - positionConfigBean.minDuration) / stepDivisor;
        int delay = Math.min(positionConfigBean.minDuration +gap*(retryLevel-1),positionConfigBean.maxDuration);
        LogUtils.logd(LOG_TAG,"计算高价池重试时间，配置最小时间为："+positionConfigBean.minDuration+"s, 最大时间为："+positionConfigBean.maxDuration+"s，次数为："+positionConfigBean.stepCount+", 步进为："+ gap +"s，最终计算得时间为："+delay+"s");
        // The durations are in seconds and the result is converted to milliseconds for the delayed
        // post.
        return delay * 1000;

    }

    // 是否启用高价池
    public boolean isHighPoolEnabled(String positionId,PositionConfigBean adConfigBean) {
        // Decides per ad position whether the high-value pool may be used; missing config of any
        // kind means enabled.
        GlobalConfigBean globalConfig = PositionConfigCache.getGlobalConfig();
        if ((adConfigBean==null)||(globalConfig == null)||(globalConfig.highPoolConfigList==null)||(globalConfig.highPoolConfigList.size()==0)){
            LogUtils.logw(LOG_TAG, "全局配置没有高价池过滤配置，默认开启高价池");
            return true;
        }

        //打印高价池配置
        if (SceneAdSdk.isDebug()) {
            // Debug builds log every filter entry with its type and listed position ids.
            StringBuilder sb = new StringBuilder();
            sb.append("当前高价池过滤配置为：");
            for (GlobalConfigBean.PoolConfig poolConfig : globalConfig.highPoolConfigList) {
                sb.append("类型【");
                sb.append(poolConfig.adType);
                sb.append("】:");
                if (poolConfig.positionIds!=null) {
                    for (String code : poolConfig.positionIds) {
                        sb.append(code);
                        sb.append(", ");
                    }
                }
                sb.append("=======");
            }
            LogUtils.logd(LOG_TAG, sb.toString());
        }

        // The position type of the ad config is the key looked up in the filter list.
        int adType=adConfigBean.getAdPositionType();
        //未在名单中就使用，在名单中不使用。
        for (GlobalConfigBean.PoolConfig poolConfig : globalConfig.highPoolConfigList) {
            // Only the first filter entry with this type is consulted; later entries for the same
            // type are never read.
            if (adType==poolConfig.adType){
                if (poolConfig.positionIds==null||poolConfig.positionIds.isEmpty()){
                    LogUtils.logd(LOG_TAG, "当前广告类型："+adType+", 没有配置广告位过滤规则，视为使用高价池");
                    return true;
                }
                // The listed ids are excluded: example, ids [a, b] for type 3 means position a is
                // disabled and position c is enabled.
                boolean enabled = !poolConfig.positionIds.contains(positionId);
                LogUtils.logd(LOG_TAG, "检查当前广告位：" + positionId+", 类型："+adType+", 是否启用高价池: " + enabled);
                return enabled;
            }
        }
        // A type missing from the filter list is treated the same as a type with an empty id list.
        LogUtils.logd(LOG_TAG, "当前广告类型："+adType+", 没有配置广告位过滤规则，视为使用高价池");
        return true;
    }



}
