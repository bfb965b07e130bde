/*
 * Manages one tier of ad loaders for an ad position. The loaders form a doubly linked list through
 * their pre/next pointers, and tiers are chained through nextAdLoaderStratifyGroup. Subclasses
 * supply load, show, loadNext, success selection and the loaded/failed reactions. Loaders report
 * back through parentOnAdLoaded and parentOnAdFailed, which move to the UI thread and deliver each
 * loader's result at most once. The base class ranks loaders by ecpm, then priority, then weight,
 * and edits the list while keeping the first and last pointers in step. It also falls back to the
 * shared and bottom cache pools, and maps bid ecpms onto automatic-strategy levels that are pushed
 * to loaders and to later tiers. Most list edits append a trace to stackErrorTrackBuilder, which
 * is reported when a cycle is found.
 */
package com.telmeno.core.adcore.ad.loader;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.telmeno.core.adcore.ad.loader.cache.AdLoaderCachePool;
import com.telmeno.core.adcore.ad.loader.cache.PositionConfigCache;
import com.telmeno.core.adcore.ad.loader.config.AdConfigCenter;
import com.telmeno.core.adcore.ad.loader.manager.AutoStrategyManager;
import com.telmeno.core.adcore.ad.statistics.StatisticsHelp;
import com.telmeno.core.adcore.core.AdWorker;
import com.telmeno.core.adcore.core.AdWorkerParams;
import com.telmeno.core.adcore.core.IAdListener2;
import com.telmeno.core.adcore.core.bean.ErrorInfo;
import com.telmeno.core.adcore.core.managers.BidRecordManager;
import com.telmeno.core.base.utils.log.LogUtils;
import com.telmeno.core.base.utils.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

public abstract class AbstractAdLoaderStratifyGroup {
    /**
     * Not assigned in this class; it only prefixes log lines, so it reads as null until a subclass
     * sets it.
     */
    public String AD_STRATIFY_TAG;
    public String AD_LOG_TAG;
    @Nullable
    protected IAdListener2 listener;
    /**
     * Head of the loader list; null means the tier has no loaders, which is the test
     * adLoadersIsEmpty uses.
     */
    protected AdLoader firstAdLoader;
    /**
     * Tail of the loader list, kept so addAdLoader can append without walking the chain.
     */
    protected AdLoader lastAdLoader;
    private final int adPositionType;//广告位类型
    protected final String adPositionID; //广告位ID
    protected final AdWorkerParams params;
    protected final Context context;
    protected final AdWorker targetWorker;
    /**
     * Next, lower tier; destroy and generateEcpmLevel follow this link down, and
     * checkAndUploadUnitWhenFail treats a null value as marking the last tier.
     */
    protected AbstractAdLoaderStratifyGroup nextAdLoaderStratifyGroup;
    protected boolean isWriteLog;
    /**
     * Once set, a loader that finishes later still reaches onAdLoaded, but parentOnAdLoaded also
     * records its bid as lost.
     */
    protected boolean isTimeOut;//是否请求以超时，true表示加载窗口关闭
    /**
     * Set by subclasses and by checkFromShareAdPool when a cached ad fills an empty tier.
     */
    protected boolean loadSucceed;//是否加载成功，true表示有一个广告数据加载成功
    protected long bestWaiting;
    //优先级
    protected final int priorityS;
    protected String sessionId;
    protected final String cacheKey;

    protected boolean isAllBidAdPutCacheEnable;
    protected boolean isFillFailAndGetFromCachePool;
    protected boolean hasWaterfallTimeoutFill;
    protected boolean isUseAutoWaterfall;
    @Nullable
    protected final String autoStrategyId;
    protected StratifyGroupParams.GroupCommonParam groupCommonParam;
    protected Map<String, AutoStrategyManager.EcpmLevel> autoConfigResultMap;

    /**
     * Not read or written again in this class after the constructor creates it.
     */
    protected List<AdLoader> timeoutList;
    protected boolean isDestroy;
    /**
     * Running trace of list edits, in the form "-> op([positionId, weight]); ". It is sent to
     * statistics when allAdLoaderParentHasProcess finds a cycle, so it shows the edit sequence
     * that produced the loop.
     */
    protected StringBuffer stackErrorTrackBuilder;

    /**
     * Copies the request-wide values from the params and from the worker; cacheKey is taken from
     * the worker, not from the params.
     */
    public AbstractAdLoaderStratifyGroup(StratifyGroupParams stratifyGroupParams) {
        targetWorker = stratifyGroupParams.getAdWorker();
        sessionId = stratifyGroupParams.getSessionId();
        priorityS = stratifyGroupParams.getPriority();
        adPositionID = stratifyGroupParams.getPosition();
        cacheKey = targetWorker.getCacheKey();
        listener = stratifyGroupParams.getAdListener();
        params = stratifyGroupParams.getAdWorkerParams();
        context = stratifyGroupParams.getContext();
        adPositionType = stratifyGroupParams.getAdPositionType();
        groupCommonParam = stratifyGroupParams.getGroupCommonParam();

        isFillFailAndGetFromCachePool = false;
        // Every log line in this tier shares the worker's log tag plus the "_GROUP" suffix.
        AD_LOG_TAG = targetWorker.getAdWorkerLog() + "_" + "GROUP";
        timeoutList = new ArrayList<>();
        isAllBidAdPutCacheEnable = AdConfigCenter.getInstance().isAllBidAdPutCache();
        stackErrorTrackBuilder = new StringBuffer();
        isUseAutoWaterfall = stratifyGroupParams.isAutoStrategy();
        autoStrategyId = stratifyGroupParams.getAutoStrategyId();
    }

    public void addAdLoader(AdLoader adLoader) {
        // The trace entry is written before any link changes, so a failure during linking still
        // shows which loader was being added.
        stackErrorTrackBuilder.append("-> addAdLoader([").append(adLoader.getPositionId()).append(", ").append(adLoader.getWeightL()).append("]); ");
        // An empty list makes the loader both head and tail; otherwise it is appended after the
        // current tail with both directions linked.
        if (firstAdLoader == null) {
            firstAdLoader = adLoader;
        } else {
            lastAdLoader.setNextLoader(adLoader);
            adLoader.setPreLoader(lastAdLoader);
        }
        lastAdLoader = adLoader;
        // The parent is set so that removeAdLoader can later tell whether this tier owns the
        // loader.
        adLoader.setParentAdLoaderStratifyGroup(this);
        // The index is computed after linking, so an appended loader gets the list size minus one,
        // e.g. 2 for the third loader.
        adLoader.setCurrentIndex(getAdLoaderIndex(adLoader));
    }

    /**
     * 获取已加载成功且未展示过的ecpm最高的Loader
     *
     * @return 没有符合条件的Loader时返回null
     */
    protected AdLoader findHighestEcpmLoader(List<AdLoader> weightLoaderList) {
        // Returning null for an empty list lets callers treat "nothing loaded" and "no list" the
        // same way.
        if (weightLoaderList == null || weightLoaderList.size() == 0) {
            return null;
        }
        AdLoader highestLoader = null;
        for (AdLoader adLoader : weightLoaderList) {
            //已经播放过，不再播放
            if (!adLoader.isHasTransferShow() && adLoader.loadSucceed) {
                //将所有没有加载的不管他，先拿已经加载结束的
                if (highestLoader == null
                        || (highestLoader.getEcpm() < adLoader.getEcpm())
                        || ( highestLoader.getEcpm() == adLoader.getEcpm() && highestLoader.getPriorityS() < adLoader.getPriorityS())
                        || ( highestLoader.getEcpm() == adLoader.getEcpm() && highestLoader.getPriorityS() == adLoader.getPriorityS() && highestLoader.getWeightL() < adLoader.getWeightL())
                        ) {
                    // A candidate wins only when it is strictly better, so on a full tie the
                    // earlier loader in the list is kept. Example: (ecpm 10, priority 1) then
                    // (ecpm 10, priority 2) selects the second loader; two loaders with identical
                    // ecpm, priority and weight keep the first.
                    highestLoader = adLoader;
                }
            }
        }
        return highestLoader;
    }

    public abstract boolean isReady();

    protected abstract void onAdLoaded(AdLoader loader);

    protected abstract void onAdFailed(AdLoader loader);

    public AdWorker getTargetWorker() {
        return targetWorker;
    }

    /**
     * 优先级逻辑
     */
    protected int compareWithPriority(AdLoader preLoader, AdLoader nextLoader) {
        if (preLoader == null || nextLoader == null) {
            if (preLoader != null && nextLoader == null) {
                return 1;
            } else if (preLoader == null && nextLoader != null) {
                return -1;
            } else {
                return 0;
            }
        }
        if (preLoader.getEcpm() == nextLoader.getEcpm()) {
            if (preLoader.getPriorityS() == nextLoader.getPriorityS()) {
                // Two non-null loaders never compare as 0: equal ecpm, priority and weight yield
                // -1. Example: weights 5 and 5 give -1, weights 6 and 5 give 1.
                return preLoader.getWeightL() > nextLoader.getWeightL() ? 1 : -1;
            } else {
                return preLoader.getPriorityS() > nextLoader.getPriorityS() ? 1 : -1;
            }
        } else {
            return preLoader.getEcpm() > nextLoader.getEcpm() ? 1 : -1;
        }
    }

    /**
     * The one-argument form always disconnects the loader after unlinking it.
     */
    public void deleteAdLoader(AdLoader adLoader) {
        deleteAdLoader(adLoader, true);
    }

    /**
     * 从链表中删除Loader，disconnect为true时同时断开该Loader的连接
     */
    public void deleteAdLoader(AdLoader adLoader, boolean disconnect) {
        stackErrorTrackBuilder.append("-> deleteAdLoader([").append(adLoader.getPositionId()).append(", ").append(adLoader.getWeightL()).append("]); ");
        removeAdLoader(adLoader, disconnect);
    }

    /**
     * Handles three cases: the loader belongs to this tier and is unlinked here; it belongs to
     * another tier and the call is delegated there; or it has no tier and only a trace entry is
     * written.
     */
    private void removeAdLoader(AdLoader adLoader, boolean disconnect) {
        if (adLoader == null) {
            return;
        }
        AbstractAdLoaderStratifyGroup parentAdLoaderStratifyGroup = adLoader.getParentAdLoaderStratifyGroup();
        if (parentAdLoaderStratifyGroup == this) {
            AdLoader node = firstAdLoader;
            // The head needs no search. Any other loader is looked up by identity, so a loader
            // that claims this tier but is not in the chain leaves node null and the links stay
            // untouched.
            if (adLoader != firstAdLoader) {
                while (node != null) {
                    if (node == adLoader) {
                        break;
                    }
                    node = node.getNextLoader();
                }
                // After the walk, node is either the loader to unlink or null when it was
                // not found.
                if (node == firstAdLoader) {
                    node = null;
                }
            }
            if (node != null) {
                // Removing the head promotes its successor; if there is none, the list becomes
                // empty and the tail is cleared as well.
                if (node == firstAdLoader) {
                    firstAdLoader = node.getNextLoader();
                    if (firstAdLoader != null) {
                        firstAdLoader.setPreLoader(null);
                    } else {
                        lastAdLoader = null;
                    }
                } else if (node == lastAdLoader) {
                    //最末尾拿掉末尾等
                    lastAdLoader = node.getPreLoader();
                    if (node.getPreLoader() != null) {
                        node.getPreLoader().setNextLoader(null);
                    }
                } else {
                    // A middle node is bridged by linking its neighbours to each other; each side
                    // is null-checked in case a link is already broken.
                    if (node.getPreLoader() != null) {
                        node.getPreLoader().setNextLoader(node.getNextLoader());
                    }
                    if (node.getNextLoader() != null) {
                        node.getNextLoader().setPreLoader(node.getPreLoader());
                    }
                }
                // The removed node's own links are cleared so later walks that start from it
                // cannot re-enter this list.
                node.setPreLoader(null);
                node.setNextLoader(null);
            }
            // disconnect is called even when the loader was not found in the chain, as long as it
            // names this tier as its parent.
            if (disconnect) {
                adLoader.disconnect();
            }
        } else if (parentAdLoaderStratifyGroup != null) {
            // The loader belongs to another tier, so that tier's list and pointers are the ones
            // edited.
            parentAdLoaderStratifyGroup.removeAdLoader(adLoader, disconnect);
        } else {
            // 异常删除不掉的情况
            if (adLoader.getPreLoader() != null || adLoader.getNextLoader() != null) {
                stackErrorTrackBuilder.append("==============！！deleteAdLoader【异常】：");
                stackErrorTrackBuilder.append("parentAdLoaderStratifyGroup == null =================");
            }
        }
    }

    /**
     * Returns -1 for an empty list. A loader that is not in the chain falls off the end of the
     * walk and gets the list size as its index.
     */
    protected int getAdLoaderIndex(AdLoader adLoader) {
        if (firstAdLoader == null) return -1;

        AdLoader node = firstAdLoader;
        int index = 0;
        while (node != null) {
            if (node == adLoader) {
                break;
            }
            node = node.getNextLoader();
            index++;
        }
        return index;
    }

    /**
     * Counts by walking the chain each time, so the cost grows with the list length.
     */
    public int getAdLoadersSize() {
        AdLoader node = firstAdLoader;
        int size = 0;
        while (node != null) {
            node = node.getNextLoader();
            size++;
        }
        return size;
    }

    protected boolean adLoadersIsEmpty() {
        return firstAdLoader == null;
    }

    public boolean isLoadSucceed() {
        return loadSucceed;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getPriorityS() {
        return priorityS;
    }

    public abstract void load();

    /**
     * delayAutoRefresh is passed through to the subclass and is not used by the base class.
     */
    public abstract void show(Activity activity,int delayAutoRefresh);

    public String getAdPositionID() {
        return adPositionID;
    }

    public int getAdPositionType() {
        return adPositionType;
    }

    public boolean isGroupTimeout() {
        return isTimeOut;
    }

    public boolean hasWaterfallTimeoutFill() {
        return hasWaterfallTimeoutFill;
    }

    public AdLoader getSucceedLoader() {
        return getSucceedLoader(true);
    }

    public abstract AdLoader getSucceedLoader(boolean isChecked);

    /**
     * 获取缓存池广告位中最高ecpm的广告loader
     *
     * @return AdLoader
     */
    protected AdLoader getHigherEcpmAdInCachePool(AdLoader adLoader, boolean isNeedReplace) {
        // Compares the given loader with the best cached ad for this position; isNeedReplace is
        // forwarded unchanged to CachePoolEcpmHelper.
        return CachePoolEcpmHelper.getHigherEcpmAd(adPositionID, targetWorker, adLoader, isNeedReplace);
    }

    protected AdLoader[] getTopTwoEcpmAdInCachePool(AdLoader adLoader, boolean isNeedReplace) {
        // Same comparison, but asks the helper for the two best ads; the fifth argument is always
        // false from this class.
        return CachePoolEcpmHelper.getTopTwoEcpmAd(adPositionID, targetWorker, adLoader, isNeedReplace, false);
    }

    public boolean isFillFailAndGetFromCachePool() {
        return isFillFailAndGetFromCachePool;
    }

    public void setNextLoaderGroup(AbstractAdLoaderStratifyGroup nextAdLoaderStratifyGroup) {
        // Tiers can only be chained to the same concrete subclass, so an exact runtime class match
        // is required. Passing null throws NullPointerException from getClass.
        if(nextAdLoaderStratifyGroup.getClass() != getClass()) {
            throw new IllegalArgumentException("传入的nextLoaderGroup必须跟当前类同一类型");
        } else {
            this.nextAdLoaderStratifyGroup = nextAdLoaderStratifyGroup;
        }
    }

    /**
     * 获取下一级分层漏斗组
     */
    public AbstractAdLoaderStratifyGroup getNextAdLoaderStratifyGroup() {
        return nextAdLoaderStratifyGroup;
    }

    /**
     * Walks from the head toward adLoader and returns true only if every earlier loader of no
     * greater weight has a result and none has succeeded without timing out. A loader that is
     * still waiting, or one that won in time, returns false at once. If adLoader is the head, the
     * loop is skipped and the result is true.
     */
    protected boolean preHasLoadNoSucceed(AdLoader adLoader) {
        AdLoader item = firstAdLoader;
        while (item != adLoader) {
            //有加载但是没有成功，顺序标识
            if (!item.mHasLoadResult) {
                return false;
            }
            //已经加载成功，拦截，已经加载失败，继续判断，如果是加载超时要继续判断，因为前面的很有可能还在继续等待结果，
            if (item.loadSucceed && !item.isTimeOut) {
                return false;
            }
            item = item.getNextLoader();
            // The walk stops at the end of the chain, or at the first loader whose weight exceeds
            // adLoader's, so heavier loaders further down are not checked.
            if (item == null || item.getWeightL() > adLoader.getWeightL()) {
                break;
            }
        }
        return true;
    }

    /**
     * True only when every loader has a result and none succeeded. An empty list gives true.
     */
    public boolean allAdLoaderLoadError() {
        AdLoader item = firstAdLoader;
        while (item != null) {
            //有就加载结果
            if (!item.mHasLoadResult) {
                return false;
            }
            //已经加载成功，拦截
            if (item.loadSucceed) {
                return false;
            }
            item = item.getNextLoader();
        }
        return true;
    }

    /**
     * True when every loader has had its result delivered through parentOnAdLoaded or
     * parentOnAdFailed, which both set the parent-processed mark. The unprocessed check runs
     * before the cycle check, so a cycle is only noticed while all visited loaders are processed.
     */
    public boolean allAdLoaderParentHasProcess(){
        AdLoader item = firstAdLoader;
        Set<AdLoader> allLoaders = new HashSet<>();
        while (item != null) {
            if(!isAdLoaderParentHasProcess(item)) {
                return false;
            }
            // 检查链表是否闭环的情况
            if(allLoaders.contains(item)){
                stackErrorTrackBuilder.append("==============！！allAdLoaderParentHasProcess【异常】：链表出现闭环，关键节点： ");
                printLinkList(firstAdLoader, item);
                stackErrorTrackBuilder.append(" =================");
                AdLoader preLoader = item.getPreLoader();
                if(preLoader != null) {
                    preLoader.setNextLoader(null);
                }
                StatisticsHelp.onCommonError(1, stackErrorTrackBuilder.toString());
                return true;
            }
            allLoaders.add(item);
            item = item.getNextLoader();
        }
        return true;
    }


    protected boolean isAdLoaderParentHasProcess(AdLoader item) {
        return item.isParentHasProcess();
    }

    /**
     * Appends position ids from the head up to and including item. Stopping at item keeps the
     * printout finite even when the list loops back on itself.
     */
    protected void printLinkList(AdLoader firstAdLoader, AdLoader item) {
        AdLoader nextLoader = firstAdLoader;
        while (nextLoader != null) {
            stackErrorTrackBuilder.append(nextLoader.getPositionId());
            stackErrorTrackBuilder.append("->");
            if(nextLoader == item){
                nextLoader = null;
            } else {
                nextLoader = nextLoader.getNextLoader();
            }
        }
    }


    public void setBestWaiting(long bestWaiting) {
        this.bestWaiting = bestWaiting;
    }

    public long getBestWaiting() {
        return bestWaiting;
    }

    /**
     * 加载下一个广告
     */
    protected abstract void loadNext();

    protected void onAdShowFailed(ErrorInfo error) {
        if (listener == null) return;
        listener.onAdShowFailed(error);
    }

    /**
     * Uses the unchecked lookup (isChecked false) and compares by identity, so only the same
     * loader instance counts as a match.
     */
    public boolean isSuccessLoader(AdLoader adLoader) {
        AdLoader succeedLoader = getSucceedLoader(false);
        if (succeedLoader == null) {
            return false;
        } else {
            return succeedLoader == adLoader;
        }
    }

    /**
     * When removeAll is false, the chain is only detached from the head pointer and no loader is
     * destroyed.
     */
    public void clearAdLoader(boolean removeAll) {
        if (firstAdLoader == null) {
            return;
        }
        if (removeAll) {
            firstAdLoader.destroy();
        }
        firstAdLoader = null;

    }

    public void insertFirstAdLoader(AdLoader adLoader) {
        stackErrorTrackBuilder.append("-> insertFirstAdLoader([").append(adLoader.getPositionId()).append(", ").append(adLoader.getWeightL()).append("]); ");
        // A loader that is already the head is left as it is, so its index and parent are not
        // recomputed.
        if (adLoader == firstAdLoader) {
            return;
        }
        stackErrorTrackBuilder.append("call deleteAdLoader in insertFirstAdLoader(); ");
        // The loader is unlinked first, without disconnecting it, so that it cannot appear twice
        // in the list. If it belongs to another tier, that tier loses it.
        deleteAdLoader(adLoader, false);
        if (firstAdLoader != null) {
            firstAdLoader.setPreLoader(adLoader);
            adLoader.setNextLoader(firstAdLoader);
            // Marks the old head as the tail when it was the only node; longer lists keep the tail
            // that the removal left.
            if (firstAdLoader.getNextLoader() == null) {
                lastAdLoader = firstAdLoader;
            }
        } else {
            adLoader.setPreLoader(null);
            adLoader.setNextLoader(null);
            lastAdLoader = adLoader;
        }
        firstAdLoader = adLoader;
        adLoader.setParentAdLoaderStratifyGroup(this);
        adLoader.setCurrentIndex(getAdLoaderIndex(adLoader));
    }

    /**
     * Makes the cached loader the sole head and tail. The previous chain is not unlinked here; it
     * is simply no longer reachable from the head or tail pointers.
     */
    public void insertFirstAdLoaderForCache(AdLoader adLoader) {
        stackErrorTrackBuilder.append("-> insertFirstAdLoaderForCache; ");
        firstAdLoader = adLoader;
        lastAdLoader = adLoader;
        // A loader from a pool may carry no parent. The delete call then only records a trace
        // entry if it still has neighbours, and the head and tail are set again before the loader
        // is adopted by this tier.
        if (adLoader.getParentAdLoaderStratifyGroup() == null) {
            stackErrorTrackBuilder.append("call deleteAdLoader in insertFirstAdLoaderForCache(); ");
            deleteAdLoader(adLoader);
            firstAdLoader = adLoader;
            lastAdLoader = adLoader;
            adLoader.setParentAdLoaderStratifyGroup(this);
        }
    }

    /**
     * Cascades to every lower tier. Nulling the listener makes later onAdShowFailed calls do
     * nothing.
     */
    public void destroy() {
        isDestroy = true;
        listener = null;
        AbstractAdLoaderStratifyGroup stratifyGroup = nextAdLoaderStratifyGroup;
        if (stratifyGroup != null) {
            stratifyGroup.destroy();
        }
    }

    /**
     * The callback runs on the UI thread. The shared flag ensures that each loader reaches
     * onAdFailed or onAdLoaded at most once, whichever arrives first.
     */
    protected void parentOnAdFailed(final AdLoader adLoader) {
        ThreadUtils.runInUIThread(()->{
            if (adLoader.hasCallBackADLoadORADFailed) {
                return;
            }
            // Setting the processed mark here is what allAdLoaderParentHasProcess relies on to
            // know this loader's result has been handled.
            adLoader.markParentHasProcess();
            adLoader.hasCallBackADLoadORADFailed = true;
            onAdFailed(adLoader);
        }, false);
    }

    protected void parentOnAdLoaded(final AdLoader loader) {
        ThreadUtils.runInUIThread(()->{
            if (loader.hasCallBackADLoadORADFailed) {
                return;
            }
            loader.markParentHasProcess();
            loader.hasCallBackADLoadORADFailed = true;
            onAdLoaded(loader);
            // A loader that finishes after the tier timed out is still passed to onAdLoaded, but
            // its bid is recorded as not won, with the current time.
            if(isTimeOut) {
                BidRecordManager.getInstance().recordBidResult(false, loader.getStatisticsAdBean().getSessionId(), loader.getSourceSessionId(), loader.getStatisticsAdBean().getAdPosId(), loader.getPositionId(),loader.getPositionType(), loader.getStatisticsAdBean().getTrueEcpm(), loader.getStatisticsAdBean().getSourceId(), false,System.currentTimeMillis());
            }
        }, false);

    }

    protected void addObserverForBiddingStratifyGroup(Observer observer){

    }

    /**
     * Returns false when there is no worker; otherwise asks the worker whether a unit already
     * exists for this session.
     */
    protected boolean hasUploadUnit() {
        return (getTargetWorker() != null && getTargetWorker().hasUploadUnit(sessionId));
    }

    /**
     * Tries to replace or fill the tier's result from the shared pool, and falls back to the
     * bottom pool only when the shared pool has nothing. Returns true when a pooled ad has been
     * installed as the sole loader. This applies only in normal worker mode.
     */
    protected boolean checkFromShareAdPool(AdLoader adLoader){
        if(targetWorker==null) return false;
        if(!targetWorker.isNormalMode()){
            LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + " !isNormalMode, 不需要检查共享池比价");
            return false;
        }
        AdLoader shareLoader = AdLoaderCachePool.getSharePool().findCacheAd(targetWorker.getAdCodeSharePoolCacheKey(), targetWorker.getPosition(),
                targetWorker.getVAdPosId(), false);
        // findCacheAd is called with false; the ad is actually taken only in the branches below,
        // through getCacheAd.
        if (shareLoader != null) {
            // A shared ad placed by this same worker is ignored, since it came from the current
            // request.
            if (shareLoader.getTargetWorker() != targetWorker) {
                LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "加载完毕，检查共享池是否有比当前加载高的广告");
                // A null adLoader means the real-time load returned nothing, so any shared ad
                // fills the slot and the tier counts as loaded.
                if(adLoader == null){
                    //针对当前实时加载无广告返回，以一次拿之前的缓存广告进行补填
                    AdLoader toFillAdLoader = AdLoaderCachePool.getSharePool().getCacheAd(targetWorker.getAdCodeSharePoolCacheKey(), targetWorker.getPosition(),
                            targetWorker.getVAdPosId());
                    if(toFillAdLoader != null){
                        LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "当前实时加载无广告返回，直接使用共享池广告");
                        stackErrorTrackBuilder.append("call insertFirstAdLoaderForCache in checkFromShareAdPool() 1; ");
                        insertFirstAdLoaderForCache(toFillAdLoader);
                        loadSucceed = true;
                        return true;
                    }
                } else if (adLoader.getEcpm() < shareLoader.getEcpm()) {
                    LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "共享池广告 ecpm 比实时加载返回最高的广告 高");
                    AdLoader toFillAdLoader = AdLoaderCachePool.getSharePool().getCacheAd(targetWorker.getAdCodeSharePoolCacheKey(), targetWorker.getPosition(),
                            targetWorker.getVAdPosId());
                    if(toFillAdLoader != null){
                        stackErrorTrackBuilder.append("call deleteAdLoader in checkFromShareAdPool(); ");
                        deleteAdLoader(adLoader);
                        autoPutCache(cacheKey, adLoader);
                        if(adLoader.getTargetWorker()!=null){
                            adLoader.getTargetWorker().updateUnitBeanByShareCachePoolAd(adLoader.getSessionId(), adLoader);
                        }
                        stackErrorTrackBuilder.append("call insertFirstAdLoaderForCache in checkFromShareAdPool() 2; ");
                        insertFirstAdLoaderForCache(toFillAdLoader);
                        return true;
                    }
                }
            } else {
                LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + " 那这个共享池里面拿到的这个广告是这次请求放进去的");
            }
        } else {
            LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + " 检查共享池无合适的广告缓存");

            boolean isPoolEnabled = BottomAdPoolLoader.getInstance().isPoolEnabledFor(targetWorker.getPosition(),
                    PositionConfigCache.getPositionConfig(targetWorker.getPosition()));
            // The bottom pool is used only when the real-time load returned nothing and the pool
            // is enabled for this position; a real-time result is never compared against it.
            if(adLoader == null && isPoolEnabled) {
                //针对当前实时加载无广告返回，以进行进一步看看是否能效验兜底池
                LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "当前实时加载无广告返回且共享池为空，开始检查兜底池的广告缓存");
                AdLoader toFillAdLoader = AdLoaderCachePool.getBottomPool().getBottomAdLoader(targetWorker.getBottomAdPoolCacheKey());
                if(toFillAdLoader != null){
                    LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "有可用的兜底池广告："+toFillAdLoader.getPositionId() +", ecpm : "+ toFillAdLoader.getEcpmByProperty());
                    stackErrorTrackBuilder.append("call insertFirstAdLoaderForCache in checkFromShareAdPool() 3; ");
                    insertFirstAdLoaderForCache(toFillAdLoader);
                    loadSucceed = true;
                    return true;
                }
            } else if (!isPoolEnabled) {
                LogUtils.logd(AD_LOG_TAG, "该广告位["+targetWorker.getPosition()+"]未开始兜底池，不从兜底池查找可用广告");
            }
        }
        return false;
    }


    /**
     * Shortcut that always passes justLookAtThePool as false.
     */
    protected AdLoader autoGetCache(boolean checkInnerSubPool){
        return autoGetCache(checkInnerSubPool, false);
    }

    protected AdLoader autoGetCache(boolean checkInnerSubPool, boolean justLookAtThePool){
        return targetWorker.autoGetCache(checkInnerSubPool, justLookAtThePool);
    }
    public void autoPutCache(String code,AdLoader adLoader){
        targetWorker.autoPutCache(code,adLoader);
    }


    protected AdLoader getCache(String cacheKey,int maxCacheTime){
        return targetWorker.getCache(cacheKey, sessionId, maxCacheTime);
    }

    /**
     * Only the last tier uploads, and only once every loader in it has been processed, so the unit
     * event is sent once per chain on a timeout failure.
     */
    protected void checkAndUploadUnitWhenFail(){
        if (nextAdLoaderStratifyGroup == null && allAdLoaderParentHasProcess()) {
            LogUtils.logd(AD_LOG_TAG, AD_STRATIFY_TAG + "最后一层，广告超时失败，补充触发上报Unit");
            uploadAdUnitRequestEvent();
        }
    }

    protected void addAdLoadedSuccessCount(AdLoader adLoader){
        getTargetWorker().addAdLoadedSuccessCount(sessionId);
    }

    protected abstract void uploadAdUnitRequestEvent();

    /**
     * The base class has no result to report; subclasses that track ecpm results return one.
     */
    protected AdLoaderEcpmResult findHasResultAdLoaderEcpm() {
        return null;
    }

    /**
     * Maps each source's bid ecpm to an automatic-strategy level and publishes the map to this
     * tier and the following tiers. Negative bids are excluded from the max and the average.
     * Example: {A:10, B:20, C:-1} gives max 20 from B and avg 15 over two bids; C is then matched
     * with ecpm 20.
     */
    protected void generateEcpmLevel(Map<String, Double> sourceEcpmMap, AbstractAdLoaderStratifyGroup stratifyGroup) {
        // Stays null when the map is empty, so autoConfigResultMap becomes null for the whole
        // chain.
        Map<String, AutoStrategyManager.EcpmLevel> levelsBySource = null;
        // "EMPTY" doubles as the key under which the average is stored and as the max-source key
        // when no bid is at least 0.
        String maxEcpmSourceKey = "EMPTY";
        AutoStrategyManager.EcpmLevel adEcpmLevel = null;
        double maxEcpm = 0;
        double avgEcpm = 0;
        if (sourceEcpmMap.size() > 0) {
            levelsBySource = new HashMap<>();
            AutoStrategyManager.EcpmLevel matchedLevel;
            double sumEcpm = 0;
            int ecpmNum = 0;
            Iterator<Map.Entry<String, Double>> ecpmIterator = sourceEcpmMap.entrySet().iterator();
            while (ecpmIterator.hasNext()) {
                Map.Entry<String, Double> item = ecpmIterator.next();
                double bidEcpm = item.getValue();
                String sourceKey = item.getKey();
                if(bidEcpm>=0){
                    ecpmNum += 1;
                    if(maxEcpm < bidEcpm) {
                        maxEcpm = bidEcpm;
                        maxEcpmSourceKey = sourceKey;
                    }
                    sumEcpm += bidEcpm;
                }

            }
            // This guard keeps the division off a zero ecpmNum when every bid is negative. In that
            // case maxEcpm stays 0 and maxEcpmSourceKey stays "EMPTY".
            if(sumEcpm > 0) {
                avgEcpm = sumEcpm / ecpmNum;
            }
            // The caller's map is modified: the average is added under "EMPTY" so that it is
            // matched to a level in the same loop as the real sources.
            sourceEcpmMap.put("EMPTY", avgEcpm);
            for (Map.Entry<String, Double> entry : sourceEcpmMap.entrySet()) {
                String sourceKey = entry.getKey();
                matchedLevel = null;
                String logCode = sourceKey;
                if("EMPTY".equals(sourceKey)) {
                    logCode = "avg";
                }
                // With a null stratifyGroup, no level is matched and every source maps to null.
                if (stratifyGroup != null) {
                    double bidEcpm = entry.getValue();
                    boolean isEmpty = false;
                    if(bidEcpm <0 ){
                        isEmpty = true;
                        //ecpm小于0时默认取本次最大的ecpm
                        bidEcpm = maxEcpm;
                    }
                    LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "开始生成自动策略ID[" + autoStrategyId + "],[" + logCode + "]，bidEcpm：" + bidEcpm + " 所属的瀑布流Ecpm分段");
                    matchedLevel = AutoStrategyManager.matchEcpmLevel(autoStrategyId, bidEcpm, sourceKey);
                    // The first matched level is kept until the source with the highest bid is
                    // reached, and that source's level then replaces it. Which level comes first
                    // depends on the map's iteration order.
                    if(adEcpmLevel == null ){
                        adEcpmLevel = matchedLevel;
                    } else if (sourceKey.equals(maxEcpmSourceKey)){
                        adEcpmLevel = matchedLevel;
                    }
                    if (matchedLevel == null) {
                        LogUtils.logw(AD_LOG_TAG, AD_STRATIFY_TAG + "自动策略ID[" + autoStrategyId + "],[" + logCode + "], bidEcpm：" + bidEcpm + " 没有匹配到Ecpm分段");
                        // An unmatched ecpm triggers a refresh of the auto config for the
                        // position, and the source maps to null.
                        AdConfigCenter.getInstance().tryRefreshAutoConfigByAdId(stratifyGroup.getAdPositionID());
                    } else {
                        // The matched level object is given this round's max and average before it
                        // is stored.
                        matchedLevel.maxEcpm = maxEcpm;
                        matchedLevel.avgEcpm = avgEcpm;
                        if(isEmpty){
                            // For a source with a negative bid, the level records which source
                            // actually bid highest, e.g. B in the example above.
                            matchedLevel.maxEcpmSourceType = maxEcpmSourceKey;
                        }
                        LogUtils.logi(AD_LOG_TAG, AD_STRATIFY_TAG + "自动策略ID[" + autoStrategyId + "],[" + logCode + "], bidEcpm：" + bidEcpm + " 匹配到瀑布流区段：" + matchedLevel.getLevelDesc());
                    }
                }
                levelsBySource.put(sourceKey, matchedLevel);
            }

            // Only the tier with priority 0 pushes levels into its loaders. A loader whose source
            // type has no level receives a default level built from this round's max and average.
            if (priorityS == 0) {
                AdLoader loader = firstAdLoader;
                while(loader != null) {
                    AutoStrategyManager.EcpmLevel currentLevel = levelsBySource.get(loader.getSource().getSourceType());
                    if(currentLevel == null){
                        currentLevel = AutoStrategyManager.EcpmLevel.createDefault(autoStrategyId, maxEcpm, avgEcpm, maxEcpmSourceKey);
                    }
                    loader.applyAutoConfig(currentLevel, null);
                    loader = loader.getNextLoader();
                }
            }
        }
        autoConfigResultMap = levelsBySource;
        if(adEcpmLevel == null){
            // With no match at all, a default level built from the same max, average and source
            // key is still reported, so the worker always receives a level.
            adEcpmLevel = AutoStrategyManager.EcpmLevel.createDefault(autoStrategyId, maxEcpm, avgEcpm, maxEcpmSourceKey);
        }
        if(getTargetWorker() != null){
            getTargetWorker().updateUnitBeanByAutoConfig(sessionId, adEcpmLevel);
        }

        // The walk starts at the given group, so that group and every following tier receive the
        // same map. Only the tiers after the first that are AutoConfigStratifyGroup instances get
        // adEcpmLevel, because the type check runs after advancing.
        AbstractAdLoaderStratifyGroup currentStratifyGroup = stratifyGroup;
        while(currentStratifyGroup != null){
            currentStratifyGroup.autoConfigResultMap = levelsBySource;
            currentStratifyGroup = currentStratifyGroup.nextAdLoaderStratifyGroup;
            if(currentStratifyGroup instanceof AutoConfigStratifyGroup){
                ((AutoConfigStratifyGroup)currentStratifyGroup).autoEcpmLevel = adEcpmLevel;
            }
        }
    }

}
