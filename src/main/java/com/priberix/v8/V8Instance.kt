/*
 * Wraps a J2V8 runtime so that its creation, script runs, Java-callback registration and closing
 * are all launched as coroutines on v8Scope, which starts out backed by one single-thread
 * executor. Most methods return at once without a result, and script exceptions are passed to
 * CollectionTryCatchInfo and printed rather than rethrown. postRunnableOnOtherContext lends the
 * runtime's locker to another context for one runnable. setCoroutineScope hands the locker over
 * for good, so later launches go to the new scope.
 */
package com.priberix.v8

import com.priberix.burycode.CollectionTryCatchInfo
import com.eclipsesource.v8.JavaCallback
import com.eclipsesource.v8.JavaVoidCallback
import com.eclipsesource.v8.V8
import com.eclipsesource.v8.utils.V8Runnable
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class V8Instance constructor(private val alias: String) {

    /**
     * Set only by the coroutine launched in init; reading it before that coroutine has run throws,
     * because the property is lateinit.
     */
    lateinit var v8: V8

    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Kept apart from v8Scope so that release cancels this executor-backed scope even after
     * setCoroutineScope has replaced v8Scope.
     */
    private val ownScope = CoroutineScope(executor.asCoroutineDispatcher())
    var v8Scope: CoroutineScope = ownScope
        private set

    init {
        // 在V8专属的单线程作用域中创建运行时
        v8Scope.launch { v8 = V8.createV8Runtime(alias) }
    }


    /**
     * 在V8所属的coroutineScope运行
     */
    fun executeScript(script: String) {
        // Fire-and-forget: the script's return value is discarded, and errors never reach the
        // caller.
        v8Scope.launch {
            try {
                v8.executeScript(script)
            } catch (e: Exception) {
                CollectionTryCatchInfo.collectCatchException(e)
                e.printStackTrace()
            }
        }
    }

    fun executeVoidScript(script: String) {
        v8Scope.launch {
            try {
                v8.executeVoidScript(script)
            } catch (e: Exception) {
                CollectionTryCatchInfo.collectCatchException(e)
                e.printStackTrace()
            }
        }
    }


    /**
     * 在其它的协程中 跳转到V8进行操作 切换协程
     * 需要同步 因为这里V8 需要释放到你所运行的协程,运行结束后流转回V8所属协程
     */
    suspend fun postRunnableOnOtherContext(context: CoroutineContext, runnable: V8Runnable) {
        // 有锁切换
        if (v8.locker.hasLock()) {
            // Releasing lets the thread behind context take the runtime; the finally block
            // reacquires it even if the runnable throws. If the current thread holds no lock, the
            // runnable is skipped.
            v8.locker.release()
            try {
                withContext(context) { runnable.run(v8); }
            } finally {
                v8.locker.acquire()
            }
        }
    }


    fun postRunnableOnOtherContextInV8Scope(context: CoroutineContext, runnable: V8Runnable) {
        // Launching on v8Scope makes the lock check run on the thread that owns the runtime.
        v8Scope.launch {
            postRunnableOnOtherContext(context, runnable)
        }
    }


    fun registerJavaMethod(callback: JavaCallback, jsFunctionName: String) {
        v8Scope.launch {
            v8.registerJavaMethod(callback, jsFunctionName)
        }
    }

    fun registerJavaMethod(callback: JavaVoidCallback, jsFunctionName: String) {
        v8Scope.launch {
            v8.registerJavaMethod(callback, jsFunctionName)
        }
    }

    fun registerJavaMethod(
        obj: Any,
        methodName: String,
        jsFunctionName: String,
        parameterTypes: Array<Class<*>>
    ) {
        v8Scope.launch {
            v8.registerJavaMethod(
                obj,
                methodName,
                jsFunctionName,
                parameterTypes
            )
        }
    }


    /**
     * The close is queued before cancel and started atomically, so it still runs; the
     * single-thread executor is then shut down once its queued tasks finish.
     */
    fun release() {
        v8Scope.launch(start = CoroutineStart.ATOMIC) { v8.close() }
        // If v8Scope was replaced, the close above runs in that scope, while only this scope and
        // executor are stopped here.
        ownScope.cancel()
        executor.shutdown()
    }


    /**
     * assume: v8 contextA,contextB
     * contextA
     *       v8Instance.v8.add("a","A");
     *       val a = v8Instance.v8.get("a");
     *       //缓存a 到contextB 我们的方式是 需要将a v8数据跨context传递 再执行任务 其中任务无法获取a的情况
     *       contextB.launch(coroutineScope = context) {
     *                 v8Instance.postRunnableOnOtherContext { v8 ->
     *                     Log.e("TAG_a", "$a")  //在contextB 获取不到 context locker锁已释放 a对应B
     *                 }
     *        }
     *        此时
     *        v8Instance.postRunnableOnOtherContext(contextB) {
     *           //从contextA 到 contextB，这是协程转换与v8无关
     *        }
     *        其中 我们a所在v8在contextA 需要setCoroutineScope(contextB)
     */
    suspend fun setCoroutineScope(scope: CoroutineScope) {
        // 有锁切换
        if (v8.locker.hasLock()) {
            // The lock is acquired again inside the new scope's context, so its thread now owns
            // the runtime. Unlike postRunnableOnOtherContext, the lock is not handed back
            // afterwards.
            v8.locker.release()
            withContext(scope.coroutineContext) {
                v8.locker.acquire()
                v8Scope = scope
            }
        }
    }



}
