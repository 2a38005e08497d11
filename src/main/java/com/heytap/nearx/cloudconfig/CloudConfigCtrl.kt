/*
 * Runs one cloud configuration instance per product. The nested Builder either reuses a live
 * instance cached weakly in ccMap or builds a new one, registers its pluggable services
 * (statistics, errors, HTTP, area host, retry, network callback) and starts asynchronous init.
 * Init loads local config tables through the ConfigLoader, marks the instance started and may ask
 * the network for a newer product version. checkUpdate, notifyUpdate and innerForceUpdate either
 * request at once or post a randomly delayed message to a private HandlerThread, and each
 * successful request stamps lastRequestTime, which throttles later checks. Config modules are
 * created lazily as tracers cached in configModules, and service proxies find converters and call
 * adapters by scanning factory lists in order.
 */
package com.heytap.nearx.cloudconfig

import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.nearx.net.HttpClient
import com.heytap.nearx.net.NetworkCallback
import com.heytap.nearx.cloudconfig.anotation.AnnotationParser
import com.heytap.nearx.cloudconfig.a.AreaCode
import com.heytap.nearx.cloudconfig.a.CallAdapter
import com.heytap.nearx.cloudconfig.api.CloudInstance
import com.heytap.nearx.cloudconfig.a.ConfigProvider
import com.heytap.nearx.cloudconfig.api.ConfigStateListener
import com.heytap.nearx.cloudconfig.a.ConfigTracer
import com.heytap.nearx.cloudconfig.a.ContentSource
import com.heytap.nearx.cloudconfig.api.Converter
import com.heytap.nearx.cloudconfig.api.DefaultStatisticHandler
import com.heytap.nearx.cloudconfig.api.ExceptionHandler
import com.heytap.nearx.cloudconfig.api.RegistryFactory
import com.heytap.nearx.cloudconfig.api.StatisticHandler
import com.heytap.nearx.cloudconfig.bean.ConfigState
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.executor.TaskExecutor
import com.heytap.nearx.cloudconfig.impl.AreaHostProvider
import com.heytap.nearx.cloudconfig.impl.DefaultConverters
import com.heytap.nearx.cloudconfig.impl.EntityAdapters
import com.heytap.nearx.cloudconfig.impl.FileTracer
import com.heytap.nearx.cloudconfig.impl.MemoryTracer
import com.heytap.nearx.cloudconfig.impl.NetworkTracer
import com.heytap.nearx.cloudconfig.params.DeviceInfo
import com.heytap.nearx.cloudconfig.params.InstanceKey
import com.heytap.nearx.cloudconfig.params.InstanceParams
import com.heytap.nearx.cloudconfig.params.MatchConditions
import com.heytap.nearx.cloudconfig.proxy.ParameterHandler
import com.heytap.nearx.cloudconfig.proxy.ServiceMethodLoader
import com.heytap.nearx.cloudconfig.receiver.NetworkChangeReceiver
import com.heytap.nearx.cloudconfig.retry.DefaultRetryPolicy
import com.heytap.nearx.cloudconfig.retry.RetryPolicy
import com.heytap.nearx.cloudconfig.source.ConfigLoader
import com.heytap.nearx.cloudconfig.source.DelayPolicy
import com.heytap.nearx.cloudconfig.source.DirConfig
import com.heytap.nearx.cloudconfig.stat.SdkRegistry
import com.heytap.nearx.cloudconfig.support.common.AppInitializer
import com.heytap.nearx.cloudconfig.util.AppInfoUtils
import com.heytap.nearx.cloudconfig.util.CloudLog
import com.heytap.nearx.cloudconfig.util.NetworkUtils
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.io.readBytes
import kotlin.math.max
import kotlin.math.min

/** cloud配置单个产品实例管理控制类 */
class CloudConfigCtrl
/**
 * Private, so only Builder.build creates instances; build registers services and calls
 * dispatchInit after construction, and the property initializers below run in declaration order
 * using these parameters.
 */
private constructor(
  private val context: Context,
  private val apiEnv: Environment,
  internal val logger: Logger,
  statisticSampleRate: Int,
  private val dataProviderFactory: ConfigTracer.TracerFactory<*>,
  private val entityConverterFactory: Converter.EntityFactory,
  private val callAdapterFactories: MutableList<CallAdapter.AdapterFactory>,
  private val dataSources: MutableList<ContentSource>,
  private val serviceClasses: List<Class<*>>,
  private val productId: String,
  appKey: String,
  private val instanceConfig: MatchConditions,
  private val fireUntilFetched: Boolean,
  private val enableNetworkListener: Boolean,
  secretKey: String,
  private var checkOnInit: Boolean,
  private var debugMode: Boolean
) : CloudInstance {

  // True for every environment that is not release, as reported by Environment.isNotRelease.
  override val isDebugEnv: Boolean
    get() = apiEnv.isNotRelease

  // Stores the implementation in the ServiceLocator keyed by class; getService with the same class
  // returns it, which is how build wires in HttpClient, NetworkCallback, RetryPolicy and the
  // others.
  override fun <T : Any?> registerService(clazz: Class<T>, someService: T) {
    serviceContainer.register(clazz, someService)
  }

  override fun <T : Any> getService(clazz: Class<T>): T? = serviceContainer.get(clazz)

  // The proxy is built by ServiceMethodLoader, which resolves converters and call adapters back
  // through this instance.
  override fun <T : Any> createService(service: Class<T>): T {
    return serviceMethodLoader.create(service)
  }

  // Holds a single default factory, so findConverter has one candidate unless this list is
  // changed.
  private val converterFactories = listOf<Converter.Factory>(DefaultConverters.converterFactory())
  private val serviceMethodLoader = ServiceMethodLoader(this)
  private val serviceContainer = ServiceLocator()
  // Filled by getConfigModule; onConfigChecked replaces an entry whose tracer class no longer
  // matches the reported config type.
  private val configModules = ConcurrentHashMap<String, ConfigTracer<*>>()  // 本地数据提供者实例
  // Supplies productVersion(), which gates update decisions in notifyUpdate, checkServicesFor and
  // doInit.
  private val productConfig = DirConfig(context, apiEnv, productId, appKey, instanceConfig.toString(), logger, enableNetworkListener,secretKey)
  private val dataSourceManager = ConfigLoader.create(this, productId, statisticSampleRate, productConfig, instanceConfig)
  // Written only by updateRequest after a successful request, so a failed request leaves both
  // throttle windows unchanged; starting at 0 lets the first check pass.
  private var lastRequestTime = 0L  // 上次请求时间，用于控制请求间隔
  private var networkChangeReceiver: NetworkChangeReceiver? = null  // 网络变化通知
  // Becomes true once local configs are loaded, or, with fireUntilFetched, after the network
  // branch of init; checkConfig and getConfigModule skip checks until then.
  private val started: AtomicBoolean = AtomicBoolean(false)  // 是否开始
  // Created lazily in innerForceUpdate together with its HandlerThread and reused for every later
  // delayed request.
  private var discreteHandler: Handler? = null  //延时处理器
  // Preference keys scoped to this product, handed to DelayPolicy.loadIntervalParams during
  // doInit.
  private val intervalKey = productId + "-intervalParameter"
  private val lastCheckUpdateKey = productId+"-lastCheckUpdateTime"
  /** 获取延迟更新调度者 */
  val updateScheduler: DelayPolicy = DelayPolicy(this)
  // Keeps at most one delayed update in flight: innerForceUpdate sets it, and DelayHandler clears
  // it only when the delayed request returns false.
  var delayTaskRunning: AtomicBoolean = AtomicBoolean(false)

  // Pairs the product id with the product version stored in DirConfig.
  override fun getIdentity(): Pair<String, Int> = Pair(productId, productConfig.productVersion())

  /** 接受网关下发的最新版本号，进行结果对比，有更新就刷新本地版本 */
  @Synchronized
  override fun notifyUpdate(version: Int) {
    logInfo("notify Update :productId $productId, new version $version")
    // Both network and the 90-second request interval must pass; e.g. after a successful request
    // at t=0, a push at t=60 s is ignored even if newer. Only a version above the local one
    // triggers a non-forced update, which the DelayPolicy may delay.
    if (isNetworkAvailable() && isRequestIntervalPassed()) {
      if (version > productConfig.productVersion()) {
        innerForceUpdate(false)
      }
    }
  }

  /** 距上次请求是否已超过网关版本检查的请求间隔 */
  private fun isRequestIntervalPassed(): Boolean {
    // Strictly greater than the interval; lastRequestTime of 0 makes the first call pass.
    return if (System.currentTimeMillis() - lastRequestTime > requestIntervalMillis) {
      true
    } else {
      logDebug(
          "you has already requested in last ${requestIntervalMillis / 1000} seconds [Gateway version checker] form Gateway",
          "Update($productId)")
      false
    }
  }

  /** checkUpdate是否被允许 */
  private fun isCheckUpdateAllowed(forceCheck: Boolean): Boolean {
    // forceCheck skips the 120-second window; e.g. a request at t=0 blocks an unforced check at
    // t=100 s but allows one at t=121 s.
    return if (System.currentTimeMillis() - lastRequestTime > 120000 || forceCheck) {
      true
    } else {
      logDebug("you has already requested in last 120 seconds from CheckUpdate", "Update($productId)")
      false
    }
  }

  /** 配置管理器是否启动 */
  val isStarted
    get() = started.get()

  /** 外部接口：版本更新 */
  @JvmOverloads fun checkUpdate(forceCheck: Boolean, keyList: List<String> = CopyOnWriteArrayList()): Boolean {
    // Returns false without network or inside the window; otherwise the result of
    // innerForceUpdate, which for a delayed request means the message was posted, not that the
    // request succeeded.
    return if (isNetworkAvailable() && isCheckUpdateAllowed(forceCheck)) {
      innerForceUpdate(forceCheck, keyList)
    } else {
      false
    }
  }

  // Never forces, so it is subject to the 120-second throttle.
  public override fun checkUpdateNow(): Boolean {
    return checkUpdate(false)
  }

  fun countryCode(): String = instanceConfig.countryCode

  /** 内部-版本更新检测 */
  @JvmName("innerForceUpdate")
  fun innerForceUpdate(forceCheck: Boolean, keyList: List<String> = CopyOnWriteArrayList()): Boolean {
    // A forced check bypasses the DelayPolicy and requests immediately.
    if (forceCheck) {
      return updateRequest(keyList)
    } else {
      // In decentralized mode requests are spread out by a random delay instead of being sent at
      // once.
      if (updateScheduler.isDecentralized()) {
        // If the policy interval has not elapsed, nothing is scheduled and the method falls
        // through to return false.
        if (updateScheduler.isIntervalElapsed()) {
          // The thread is started before its looper is used; the handler routes messages to a
          // DelayHandler bound to this instance.
          if (discreteHandler == null) {
            val discreteThread = HandlerThread("$productId-discreteDelay").apply {
              start()
              discreteHandler = Handler(looper, DelayHandler(this@CloudConfigCtrl))
            }
          }
          // A pending message of what 1 means a delay is already counting down; the log says the
          // delay period is active and to retry later.
          if (discreteHandler!!.hasMessages(1)) {
            logger.info("Delay", "正在延迟期间，请稍后重试。")
          } else {
            // Only the caller that flips the flag from false to true schedules; others log that a
            // task is still unfinished.
            if (delayTaskRunning.compareAndSet(false, true)) {
              val msg = discreteHandler?.obtainMessage()
              if (msg != null) {
                msg.what = 1
                msg.obj = keyList
                // The random delay comes from DelayPolicy and is passed as milliseconds to
                // sendMessageDelayed; the key list travels in msg.obj.
                val delay = updateScheduler.getRandomDelay()
                discreteHandler?.sendMessageDelayed(msg, delay)
                return true
              }
            } else {
              logger.info("Delay", "当前有任务尚未完成，请稍后重试。")
            }
          }
        }
      } else {
        // Without decentralization the request runs on the caller's thread.
        return updateRequest(keyList)
      }
    }
    // Reached when the interval has not elapsed, a delay is pending, another task is running or no
    // message was obtained.
    return false
  }

  /** 延迟执行版本更新检测 */

  class DelayHandler(private val configCtrl: CloudConfigCtrl) : Handler.Callback {
    /**
     * Runs on the discrete HandlerThread and casts msg.obj back to the key list posted by
     * innerForceUpdate. A failed request clears delayTaskRunning so a later check can schedule
     * again; returning true marks the message handled.
     */
    override fun handleMessage(msg: Message): Boolean {
      when (msg.what) {
        1 -> {
          @Suppress("UNCHECKED_CAST")
          if (!configCtrl.updateRequest(msg.obj as List<String>)) configCtrl.delayTaskRunning.set(false)
        }
      }
      return true
    }

  }

  /** 内部-版本更新网络请求 */
  private fun updateRequest(keyList: List<String>): Boolean {
    // The ConfigLoader performs the request; only a true result stamps lastRequestTime, which both
    // throttle checks read.
    return dataSourceManager.checkUpdate(context, keyList).apply {
      if (this) {
        lastRequestTime = System.currentTimeMillis()
      }
    }
  }

  /** 创建配置以及提供者 */
  fun getConfigModule(moduleId:String, configType:Int, forceCheck:Boolean = false): ConfigTracer<*>? {
    // A cached tracer is reused unless forceCheck is set, as onConfigChecked does to rebuild it
    // with a new type.
    val readyTracer: ConfigTracer<*>? = if (!forceCheck && configModules.containsKey(moduleId)) {
      configModules[moduleId]
    } else {
      // A stored configType of 0 adopts the caller's type; a nonzero stored type is kept as is.
      val configBean = getConfigBean(moduleId).apply { when (this.configType) { 0 -> this.configType = configType } }
      // A per-config check starts only once the instance is started and the trace reports it needs
      // one.
      if (started.get() && configBean.needCheck()) {
        checkConfig(moduleId)
      }
      val tracer = dataProviderFactory.create(context, configBean)
      // After each version change the tracer is told the new id, version and path, but only in the
      // loaded or updated states.
      configBean.setVersionListener {
        if (ConfigState.isLoaded(configBean.state) || ConfigState.isUpdated(configBean.state)) {
          tracer.trace(configBean.configId, configBean.configVersion, configBean.configPath)
        }
      }
      // Registration lets service proxies reach the tracer; the cache entry is overwritten, so a
      // forced rebuild replaces the old tracer.
      serviceMethodLoader.tracerRegistry().register(tracer)
      configModules[moduleId] = tracer
      tracer
    }
    return readyTracer
  }

  // Delegates to ServiceMethodLoader, which builds the handler for one annotated parameter of a
  // service method.
  fun <H> parseParamsHandler(
    method: Method,
    index: Int,
    type: Type,
    annotations: Array<Annotation>,
    annotation: Annotation
  ): ParameterHandler<H>? {
    return serviceMethodLoader.parseParamsHandler(method, index, type, annotations, annotation)
  }

  fun addAnnotationParser(annotationParser: AnnotationParser) {
    serviceMethodLoader.addAnnotationParser(annotationParser)
  }

  //------------------------------------- [✨converter && adapter start]    -------------------------------------//

  fun insertCallAdapterFactory(index: Int, entityAdapterFactory: CallAdapter.AdapterFactory) {
    // Duplicates are ignored. An index at or past the end appends and a negative index is clamped
    // to 0; e.g. with only the default factory, index 5 appends and index -3 inserts ahead of the
    // default.
    if (callAdapterFactories.contains(entityAdapterFactory)) return
    if (index >= callAdapterFactories.size) callAdapterFactories.add(entityAdapterFactory)
    else callAdapterFactories.add(max(0, index), entityAdapterFactory)
  }

  // Passes no skipPast, so every factory is tried; when none matches, findConverter throws
  // IllegalArgumentException instead of returning null.
  fun <In, Out> getConverter(inType: Type, outType: Type): Converter<In, Out>? {
    return findConverter(null, inType, outType)
  }

  @Suppress("UNCHECKED_CAST")
  private fun <In, Out> findConverter(
    skipPast: Converter.Factory?,
    type: Type,
    inToOut: Type
  ): Converter<In, Out> {
    // indexOf gives -1 for a null or absent skipPast, so start is 0 and the whole list is scanned;
    // otherwise scanning begins just after skipPast.
    val start = converterFactories.indexOf(skipPast) + 1
    for (i in start until converterFactories.size) {
      val converter = converterFactories[i].create(this, type, inToOut)
      if (converter != null) return converter as Converter<In, Out>
    }

    // The error names the skipped factories (up to and including skipPast) and every factory that
    // was tried.
    val builder = StringBuilder("Could not locate converter from ")
        .append(type)
        .append(" to ")
        .append(inToOut)
        .append(".\n")
    if (skipPast != null) {
      builder.append("  Skipped:")
      for (i in 0 until start) {
        builder.append("\n   * ").append(converterFactories[i].javaClass.name)
      }
      builder.append('\n')
    }
    builder.append("  Tried:")
    for (i in start until converterFactories.size) {
      builder.append("\n   * ").append(converterFactories[i].javaClass.name)
    }
    throw IllegalArgumentException(builder.toString())
  }

  fun getCallAdapter(returnType: Type, annotations: Array<Annotation>): CallAdapter<*, *> {
    return findCallAdapter(null, returnType, annotations)
  }

  private fun findCallAdapter(
    skipPast: CallAdapter.AdapterFactory?,
    type: Type?,
    annotations: Array<Annotation>?
  ): CallAdapter<*, *> {
    // Both arguments are checked with require, so null fails with IllegalArgumentException before
    // any factory runs.
    require(type != null) { "returnType == null" }
    require(annotations != null) { "annotations == null" }
    // Same scan as findConverter: the first factory returning a non-null adapter wins, so list
    // order sets priority.
    val start = callAdapterFactories.indexOf(skipPast) + 1
    for (i in start until callAdapterFactories.size) {
      val adapter = callAdapterFactories[i].createAdapter(type, annotations, this)
      if (adapter != null) return adapter
    }

    val builder = StringBuilder("Could not locate call adapter for ")
        .append(type)
        .append(".\n")
    if (skipPast != null) {
      builder.append("  Skipped:")
      for (i in 0 until start) {
        builder.append("\n   * ").append(callAdapterFactories[i].javaClass.name)
      }
      builder.append('\n')
    }
    builder.append("  Tried:")
    for (i in start until callAdapterFactories.size) {
      builder.append("\n   * ").append(callAdapterFactories[i].javaClass.name)
    }
    throw IllegalArgumentException(builder.toString())
  }

  //------------------------------------- [✨converter && adapter end]      -------------------------------------//

  fun getConfigBean(configId: String): ConfigTrace = dataSourceManager.store.trace(configId)

  // The ConfigLoader's store doubles as the state listener.
  fun getStateListener(): ConfigStateListener {
    return dataSourceManager.store
  }

  // Reports no network when no NetworkCallback is registered.
  fun isNetworkAvailable() = getService(NetworkCallback::class.java)?.isNetworkAvailable() ?: false

  // ------------------------------ [config info start] ------------------------------ //
  fun registerServices(registryFactory: RegistryFactory?, vararg clazz: Class<*>) {
    // A null or default factory leaves nothing to register, so the call returns without touching
    // the loader.
    if (registryFactory == null || registryFactory == RegistryFactory.defaultFactory()) return
    serviceMethodLoader.registerServices(
        registryFactory, apiEnv, logger, *clazz
    )
  }

  /** 动态设置数据源 */
  fun addDataSource(iSource: ContentSource): CloudConfigCtrl {
    // Appends to the same list doInit hands to loadConfigs.
    dataSources.add(iSource)
    return this
  }

  @JvmName("innerConfigInfo")
  fun configInfo(service: Class<*>): Pair<String, Int> = serviceMethodLoader.configInfo(service)

  //------------------------------------- [config info end] -------------------------------------//

  // ------------------------------ [数据层 HttpClient success] ------------------------------ //
  override fun onConfigChecked(configType: Int, configId: String, version: Int) {
    // Config types 1, 2 and 3 map to file, memory and network tracers. A missing entry is not an
    // instance of any of them, so it is also created, with forceCheck true to bypass the cache.
    logInfo(
        "onConfigChecked: NetWork configType:$configType, configId:$configId" + ", version:$version",
        "ConfigState"
    )
    when(configType){
      1 -> {
        if (configModules[configId] !is FileTracer) {
          getConfigModule(configId, 1, true)
        }
      }
      2 -> {
        if (configModules[configId] !is MemoryTracer){
          getConfigModule(configId, 2, true)
        }
      }
      3 -> {
        if (configModules[configId] !is NetworkTracer){
          getConfigModule(configId, 3, true)
        }
      }
      else -> {
        // Unknown config types are only logged.
        logInfo("NewWork excation configType：$configType,configId:$configId,version:$version", "ConfigCheck")
      }
    }
  }

  // No-op before the instance is started; afterwards the loader checks this one config, told
  // whether the network is available.
  fun checkConfig(configId: String) {
        if(!isStarted) return
        dataSourceManager.initCheckUpdate(context, configId, isNetworkAvailable())
  }

  /** 辅助检查  会根据情况考虑是否更新 */
  private fun checkServicesFor(configClazzs: Array<out Class<*>>?) {
    // Nothing to record or check for a null or empty array.
    if (null == configClazzs || configClazzs.isEmpty()) return
    val configList = configClazzs.map { configClazz -> configInfo(configClazz).first }
    // The loader records these config ids before any update decision.
    dataSourceManager.saveConfigList(configList)
    // With checkOnInit and a local product version already present, no request is made; the log
    // says local configs and a gateway version exist, so init skips the update.
    if(checkOnInit && productConfig.productVersion() != 0){
      logger.info("InitCheckUpdate", "本地存在配置并且已有网关，初始化不进行请求更新")
    } else innerForceUpdate(false)
  }

  // Without a registered StatisticHandler the event is dropped; build normally registers a default
  // one.
  override fun reportEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>) {
    val statisticsHandler = getService(StatisticHandler::class.java)
    if (statisticsHandler != null) {
      statisticsHandler.recordCustomEvent(context, 20246, categoryId, eventId, map)
    }
  }

  // Without a registered ExceptionHandler the error is dropped silently.
  override fun reportError(msg: String, throwable: Throwable) {
    val errorHandler = getService(ExceptionHandler::class.java)
    if (null != errorHandler) {
      errorHandler.handleException(msg, throwable)
    }
  }

  private fun logInfo(message: Any, tag: String = "CloudConfig") {
    logger.info(tag, message.toString())
  }

  private fun logDebug(message: Any, tag: String) {
    logger.debug(tag, message.toString())
  }

  private fun logDebugDefault(message: String) {
    logger.debug("CloudConfig", message)
  }

  fun getContext() = context

  fun getLogger(): Logger = logger

  fun isFireUntilFetched() = fireUntilFetched

  fun isCheckOnInit(): Boolean = checkOnInit

  // doInit loads local tables and may make a network request, so a call from the main thread is
  // moved to TaskExecutor; otherwise it runs on the caller's thread.
  private fun dispatchInit() {
    if (NetworkUtils.isMainThread()) {
      TaskExecutor.execute(Runnable {
        CloudLog.info("CloudConfigCtrl", " running Main Thread")
        doInit()
      })
    } else {
      CloudLog.info("CloudConfigCtrl", "running IO Thread")
      doInit()
    }
  }

  /** 内部初始化 */
  private fun doInit() {
    // Interval parameters are loaded before anything can call innerForceUpdate, which consults
    // DelayPolicy, and the ConfigProvider is configured before any request.
    AppInitializer.initialize(context, instanceConfig.appPkgName)
    updateScheduler.loadIntervalParams(debugMode, intervalKey, lastCheckUpdateKey)
    getService(ConfigProvider::class.java)?.configure(this)
    // The receiver is registered only when enabled; the overload taking a receiver flag exists
    // from TIRAMISU, older versions use the four-argument form.
    if (enableNetworkListener) {
      val intentFilter = IntentFilter()
      intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
      networkChangeReceiver = NetworkChangeReceiver(this, productConfig)
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        context.registerReceiver(
          networkChangeReceiver, intentFilter,
          "android.permission.CHANGE_NETWORK_STATE", null, Context.RECEIVER_EXPORTED
        )
      } else {
        @Suppress("UnspecifiedRegisterReceiverFlag")
        context.registerReceiver(
          networkChangeReceiver, intentFilter,
          "android.permission.CHANGE_NETWORK_STATE", null
        )
      }
    }
    SdkRegistry.register(context, "2.4.2.1")
    // The retry policy is set up with the instance key from MatchConditions, which comes from
    // secretKey or app info.
    getService(RetryPolicy::class.java)?.setup(this,context, instanceConfig.key)
    // Config ids are resolved from the service classes passed to the Builder.
    val configList = serviceClasses.map { configInfo(it).first }
    // 加载本地产品表
    dataSourceManager.loadConfigs(context, dataSources, configList) { _, stateListener ->
      if (!isFireUntilFetched()) {
        // Without fireUntilFetched the instance counts as started as soon as local tables are
        // loaded; with it, start waits for the network branch below.
        started.set(true)
      }
      stateListener()
      // 初始化的时候加载远端表
      if (isNetworkAvailable()) {
        // Same rule as checkServicesFor: checkOnInit plus an existing local version skips the init
        // request.
        if (isCheckOnInit() && productConfig.productVersion() != 0) {
          logger.info("InitCheckUpdate", "本地存在配置并且已有网关，初始化不进行请求更新")
        } else {
          logger.info("InitCheckUpdate", "初始化进行请求更新")
          // Not forced, so the DelayPolicy may only schedule the request and this result then
          // means "posted".
          val result = innerForceUpdate(false)
          // Marks started whatever the result, releasing instances that waited for
          // fireUntilFetched.
          started.compareAndSet(false, true)
          logInfo(
            "on ConfigInstance initialized , net checkUpdating ${if (result) "success" else "failed"}, "
                + "and fireUntilFetched[${isFireUntilFetched()}]\n")
          // A false result fails the configs still waiting for data.
          if (!result) {
            dataSourceManager.failPendingConfigs()
          }
        }
      } else {
        // With no network the instance is still marked started, and the failure is reported
        // through dataSourceManager.failPendingConfigs().
        started.compareAndSet(false, true)
        dataSourceManager.failPendingConfigs()
      }
    }
  }

  //------------------------------------- [Builder]    -------------------------------------//

  class Builder {
    /**
     * Release by default; setEnv switches and may raise logging.
     */
    private var apiEnv = Environment.RELEASE
    private var logLevel = LogLevel.LEVEL_ERROR
    private var logConfig: Logger.Config? = null
    private var areaHost: ConfigProvider? = null
    private var region = AreaCode.CN
    private var productId: String = ""
    private var appKey: String = ""
    private var assetNames: Array<out String>? = null
    /**
     * Also receives asset sources in build and is shared by reference with the built instance.
     */
    private var dataSources: MutableList<ContentSource> = CopyOnWriteArrayList()
    private var serviceClasses: Array<out Class<*>>? = null
    private var exceptionHandler: ExceptionHandler? = null
    private var statisticHandler: StatisticHandler? = null
    private var statisticSampleRate = 100
    private var registryFactory: RegistryFactory = RegistryFactory.defaultFactory()
    private var dataProviderFactory: ConfigTracer.TracerFactory<*> = ConfigTracer.factory
    private var entityConverterFactory: Converter.EntityFactory =
        DefaultConverters.entityConverterFactory()
    /**
     * Passed by reference, so insertCallAdapterFactory on the instance changes this same list.
     */
    private var callAdapterFactories: MutableList<CallAdapter.AdapterFactory> =
        CopyOnWriteArrayList<CallAdapter.AdapterFactory>()
    private var instanceParams = InstanceParams()
    private var httpClient = HttpClient.defaultClient()
    private var networkCallback: NetworkCallback? = NetworkCallback.defaultCallback()
    private var fireUntilFetched = false
    private var retryPolicy: RetryPolicy? = null
    private var enableNetworkListener = false
    private var secretKey = ""
    private var checkOnInit = false
    private var debugMode = false

    /**
     * The default entity adapter sits at index 0, so insertCallAdapterFactory can place custom
     * factories before or after it.
     */
    init {
      //默认的适配器工厂
      callAdapterFactories.add(EntityAdapters.defaultFactory())
    }

    /**
     * A non-release env forces verbose logging; calling setLogLevel afterwards overrides that.
     */
    fun setEnv(env: Environment) = apply {
      apiEnv = env
      if (env.isNotRelease) setLogLevel(LogLevel.LEVEL_VERBOSE)
    }

    fun setLogLevel(logLevel: LogLevel) = apply { this.logLevel = logLevel }
    fun setProductId(productId: String) = apply { this.productId = productId }
    fun setAreaHost(areaHost: ConfigProvider) = apply { this.areaHost = areaHost }
    fun setParams(params: InstanceParams) = apply { instanceParams = params }

    /**
     * The classes are kept even when factory is null; a null factory keeps the default, for which
     * registerServices does nothing.
     */
    fun setServiceRegistry(factory: RegistryFactory?, vararg clazz: Class<*>) =
        apply {
          serviceClasses = clazz
          if (factory != null) registryFactory = factory

        }

    fun setHttpClient(client: HttpClient) = apply { this.httpClient = client }
    fun setExceptionHandler(exceptionHandler: ExceptionHandler) = apply { this.exceptionHandler = exceptionHandler }

    @JvmOverloads
    fun setStatisticHandler(statisticHandler: StatisticHandler, sampleRate: Int = 100) = apply {
      this.statisticHandler = statisticHandler
      // Clamped to 1..100; e.g. 0 becomes 1 and 250 becomes 100.
      statisticSampleRate = min(max(1, sampleRate), 100)
    }

    fun setNetworkCallback(networkCallback: NetworkCallback) = apply { this.networkCallback = networkCallback }

    private fun buildInstanceConfig(
      params: InstanceParams,
      context: Context
    ): MatchConditions {
      val deviceInfo = DeviceInfo(context)
      // A non-empty secretKey is used as the key; otherwise the key comes from app info, or ""
      // when that yields null.
      val appKey: String = if (secretKey.isNotEmpty()) secretKey
      else AppInfoUtils.obtainAppKey(context) ?: ""
      return MatchConditions(
          key = appKey,
          countryCode = params.region.trim().uppercase(Locale.ROOT),
          carrierId = deviceInfo.carrierId,
          osVersion = deviceInfo.osVersion,
          appVersion = params.appVersion,
          appPkgName = params.packageName,
          language = deviceInfo.language,
          buildVersion = params.versionCode % 10000,
          extViews = params.customParams.toMutableMap()
      )
    }

    /**
     * Synchronized so concurrent builds with the same key do not both miss the cache and create
     * two instances.
     */
    @Synchronized fun build(context: Context): CloudConfigCtrl {
      // A blank product id fails with IllegalArgumentException before anything is cached.
      require(productId.isNotBlank()) { "ensure you have set correct product id before use configs!" }
      val buildKey = instanceParams.buildKey(productId)
      // A cached instance still referenced elsewhere is returned; most differing settings are only
      // logged by validateCachedInstance.
      ccMap[buildKey]?.get()?.run {
        validateCachedInstance(this)
        return this
      }
      // Without an explicit host, non-release envs use AreaHostProvider by env ordinal and release
      // uses the region's host.
      if (areaHost == null) areaHost = if (apiEnv.isNotRelease) AreaHostProvider(apiEnv.ordinal) else region.areaHost()
      // Each asset becomes a ContentSource read during init loading.
      assetNames?.forEach { assetName -> dataSources.add(AssetBytesSource(assetName, context)) }
      val logger = Logger(logLevel, "NearX.CloudConfig($productId)").apply { logConfig?.let { setConfig(it) } }
      // The shared CloudLog logger is replaced by the one of the newest instance built.
      CloudLog.setLogger(logger)
      // The application context is preferred when available, falling back to the given context.
      val realContext = NetworkUtils.getAppContext(context) ?: context
      val instance = CloudConfigCtrl(
          realContext,
          apiEnv,
          logger,
          statisticSampleRate,
          dataProviderFactory,
          entityConverterFactory,
          callAdapterFactories,
          dataSources,
          if (serviceClasses == null) CopyOnWriteArrayList() else serviceClasses!!.toMutableList(),
          productId,
          appKey,
          buildInstanceConfig(instanceParams, context),
          fireUntilFetched,
          enableNetworkListener,
          secretKey,
          checkOnInit,
          debugMode
      )
      // A default statistic handler is registered when none was set, so reportEvent has a target.
      instance.registerService(
          StatisticHandler::class.java,
          statisticHandler ?: DefaultStatisticHandler(context.applicationContext, logger)
      )
      exceptionHandler?.run { instance.registerService(ExceptionHandler::class.java, this) }
      instance.registerService(HttpClient::class.java, httpClient)
      // Safe to unwrap because areaHost was filled above when null.
      instance.registerService(ConfigProvider::class.java, areaHost!!)
      instance.registerService(
          RetryPolicy::class.java,
          retryPolicy ?: DefaultRetryPolicy()
      )
      networkCallback?.let { instance.registerService(NetworkCallback::class.java, it) }
      if (serviceClasses?.isNotEmpty() == true) {
        instance.registerServices(registryFactory, *serviceClasses!!)
      }
      // Init starts before the instance is cached, and may run on a background thread after build
      // returns.
      instance.dispatchInit()
      // Held weakly, so once callers drop the instance it can be collected and a later build
      // creates a new one.
      ccMap[buildKey] = WeakReference(instance)
      return instance
    }

    /**
     * Compares this Builder's settings with the cached instance and only logs differences;
     * logConfig, service registration and checkServicesFor are the parts actually applied.
     */
    private fun validateCachedInstance(cachedInstance: CloudConfigCtrl) {
      if (apiEnv != cachedInstance.apiEnv)
        cachedInstance.logDebugDefault(
            "you have set different apiEnv with same cloudInstance[$productId], current env is ${cachedInstance.apiEnv}"
        )
      if (httpClient != cachedInstance.getService(HttpClient::class.java))
        cachedInstance.logDebugDefault("you have reset httpClient with cloudInstance[$productId]")
      if (exceptionHandler != null && exceptionHandler != cachedInstance.getService(
              ExceptionHandler::class.java
          )
      )
        cachedInstance.logDebugDefault("you have reset ExceptionHandler with cloudInstance[$productId]")
      if (statisticHandler != null && statisticHandler != cachedInstance.getService(
              StatisticHandler::class.java
          )
      )
        cachedInstance.logDebugDefault("you have reset StatisticHandler with cloudInstance[$productId]")
      if (retryPolicy != null && retryPolicy != cachedInstance.getService(RetryPolicy::class.java))
        cachedInstance.logDebugDefault("you have reset IRetryPolicy with cloudInstance[$productId]")
      if (networkCallback != null && networkCallback != cachedInstance.getService(NetworkCallback::class.java)){
        cachedInstance.logDebugDefault("you have reset INetworkCallback with cloudInstance[$productId]") }
      if (dataProviderFactory != cachedInstance.dataProviderFactory){
        cachedInstance.logDebugDefault("you have set different dataProviderFactory with same cloudInstance[$productId].."
        )}
      if (entityConverterFactory != cachedInstance.entityConverterFactory){
        cachedInstance.logDebugDefault("you have set different entityConverterFactory with same cloudInstance[$productId].."
            )}
      // List equality is element by element, so equal contents in a different list do not log.
      if (callAdapterFactories != cachedInstance.callAdapterFactories){
        cachedInstance.logDebugDefault("you have set different entityAdaptFactories with same cloudInstance[$productId].."
        )}
      logConfig?.let { cachedInstance.getLogger().setConfig(it) }
      // Only a custom factory with service classes registers them on the cached instance.
      if (registryFactory != RegistryFactory.defaultFactory() && serviceClasses?.isNotEmpty() == true) {
        cachedInstance.registerServices(registryFactory, *(serviceClasses ?: emptyArray()))
      }
      // May record config ids and trigger an unforced update on the cached instance.
      cachedInstance.checkServicesFor(serviceClasses)
      cachedInstance.getLogger().verbose("CloudConfig", "use cached cloudConfig Instance...")
    }

    class AssetBytesSource(private val assetName: String, private val context: Context) : ContentSource {
      /**
       * Reads the whole asset into memory on each call, then closes the stream.
       */
      override fun readBytes() = context.applicationContext.assets.open(assetName).run { readBytes().apply { close() } }
    }
  }

  companion object {
    /**
     * Window for isRequestIntervalPassed; 90000 ms is the 90 seconds printed in its log.
     */
    private var requestIntervalMillis = 90000

    /**
     * Shared by every Builder and created on first use; keys come from
     * InstanceParams.buildKey(productId).
     */
    val ccMap: ConcurrentHashMap<InstanceKey, WeakReference<CloudConfigCtrl>> by lazy {
      ConcurrentHashMap<InstanceKey, WeakReference<CloudConfigCtrl>>()
    }
  }

}
