package com.evrarex.proxy.tools

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

//工具类的线程池，按tag管理多个线程池

class ThreadPoolManager private constructor() {//静态内部类
    /**
     * The holder object creates the single instance on the first access to instance.
     */
    object SingleHolder {
        val SINGLE_HOLDER = ThreadPoolManager()
    }

    private var threadPoolMap: HashMap<String, ThreadPoolExecutor> = hashMapOf()

    //线程池的有关参数
    private val CPU_COUNT = Runtime.getRuntime().availableProcessors() //cpu的数量
    /**
     * Tasks fill 25 core threads, then 128 queue slots, then up to 50 threads; a pool holds at
     * most 50 + 128 = 178 tasks at once.
     */
    private val CORE_POOL_SIZE = 25
    private val MAXIMUM_POOL_SIZE = 50
    private val KEEP_ALIVE_TIME = 3L
    private val QUEUE_SIZE = 128
    private fun createThreadPool(): ThreadPoolExecutor {
        return ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE,
            KEEP_ALIVE_TIME,
            TimeUnit.SECONDS,
            ArrayBlockingQueue(QUEUE_SIZE),
            Executors.defaultThreadFactory(),    //线程工厂
            object : RejectedExecutionHandler {
                // A task that finds the pool full runs on the caller's thread, so none is lost; only a
                // pool shut down by exitThreadPool drops it.
                override fun rejectedExecution(r: Runnable, executor: ThreadPoolExecutor) {
                    if (!executor.isShutdown) r.run()
                }
            }
        )
    }

    //打开线程池
    private fun getThreadPool(tag: String): ThreadPoolExecutor {
        // One pool per tag, created on first use and reused until exitThreadPool removes it.
        var threadPoolExecutor = threadPoolMap[tag]
        if (threadPoolExecutor == null) {
            threadPoolExecutor = createThreadPool()
            // 核心线程数是可以被回收的
            threadPoolExecutor.allowCoreThreadTimeOut(true)
            threadPoolMap[tag] = threadPoolExecutor
        }
        return threadPoolExecutor
    }

    fun addTask(tag: String, runnable: Runnable) {
        getThreadPool(tag).execute(runnable)
    }

    /**
     * 获得线程池执行结束的回调
     *
     * @param tag
     * @param callBack
     */
    fun callback(tag: String, callBack: ThreadPoolCallBack) {
        // Blocks the caller up to one minute; finish() runs only if every task ends in time. The
        // shut-down pool leaves the map, so a later addTask for this tag gets a fresh pool.
        val poolExecutor = threadPoolMap[tag]
        poolExecutor?.let {
            poolExecutor.shutdown()
            threadPoolMap.remove(tag)
            try {
                val isFinish = poolExecutor.awaitTermination(1, TimeUnit.MINUTES)
                if (isFinish) {
                    callBack.finish()
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 关闭某个线程池
     *
     * @param tag
     */
    fun exitThreadPool(tag: String) {
        val poolExecutor = threadPoolMap[tag]
        poolExecutor?.let {
            // Interrupts running tasks and drops queued ones; the next addTask for this tag
            // creates a fresh pool.
            poolExecutor.shutdownNow()
            threadPoolMap.remove(tag)
        }
    }

    /**
     * 移除某个任务，使其不被执行
     *
     * @param tag
     * @param runnable
     */
    fun removeTask(tag: String, runnable: Runnable) {
        // Creates a pool if the tag has none. Only still-queued tasks can be removed; a running
        // task continues.
        getThreadPool(tag).queue?.remove(runnable)
    }

    interface ThreadPoolCallBack {
        fun finish()
    }

    companion object {
        val instance: ThreadPoolManager
            get() = SingleHolder.SINGLE_HOLDER
    }
}
