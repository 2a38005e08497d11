package com.heytap.msp.opos.sv.api.params;

/**
 * 错误码class
 */
public class ErrorCode {

    /** 返回成功码 */
    public static final int ERROR_CODE_SUCCESS = 0;

    /** CSC模块错误归一码 */
    public static final int ERROR_CODE_CSC_UNKNOWN_ERROR = 10_000_000;

    /** CSC广告模块错误归一码 */
    public static final int ERROR_CODE_CSC_SV_UNKNOWN_ERROR = 20_000_000;

    /** MSP模块错误归一码 */
    public static final int ERROR_CODE_MSP_UNKNOWN_ERROR = 50_000_000;

    /** CSC模块错误码key */
    public static final int ERROR_CODE_CSC_ERROR_PREFIX = ERROR_CODE_CSC_UNKNOWN_ERROR;

    /** CSC广告模块错误码key */
    public static final int ERROR_CODE_CSC_SV_ERROR_PREFIX = ERROR_CODE_CSC_SV_UNKNOWN_ERROR;

    /** MSP模块错误码key */
    public static final int ERROR_CODE_MSP_ERROR_PREFIX = ERROR_CODE_MSP_UNKNOWN_ERROR;

    /** 通用广告模块错误码key */
    public static final int ERROR_CODE_COMMON_AD_ERROR_PREFIX = 60_000_000;

    /** 初始化错误 */
    public static final int ERROR_CODE_INIT_ERROR = 1001;

    /** 当前CSC sdk版本不支持 */
    public static final int ERROR_CODE_KIT_VERSION_NOT_SUPPORT = 1002;

    /** 请求参数错误 */
    public static final int ERROR_CODE_REQUEST_PARAMS_INVALID = 1003;

    /** MSP返回错误 */
    public static final int ERROR_CODE_MSP_SDK_ERROR = 1004;

    /** IPC内部错误 */
    public static final int ERROR_CODE_IPC_ERROR = 1005;

    /** 内部执行错误 */
    public static final int ERROR_CODE_INNER_ERROR = 1006;

    /** 竞价广告次数达到上限 */
    public static final int ERROR_CODE_REORDER_LIMIT_ERROR = 1007;

    /** 重排返回结果为空 */
    public static final int ERROR_CODE_REORDER_RESULT_IS_NULL = 1008;

    /** 请求超时 */
    public static final int ERROR_CODE_TIMEOUT = 1009;

    /** OUID模块错误 */
    public static final int ERROR_CODE_OUID_STATUS_ERROR = 1010;



    /** 未知错误 */
    public static final String ERROR_MSG_UNKNOWN_ERROR = "unknown error";

    /** 成功 */
    public static final String ERROR_MSG_SUCCESS = "success";

    /** CSC模块错误前缀 */
    public static final String ERROR_MSG_CSC_ERROR_PREFIX = "csc client error: ";

    /** CSC页面服务模块（广告推送模块）错误前缀 */
    public static final String ERROR_MSG_CSC_SV_ERROR_PREFIX = "csc sv error: ";

    /** CSC MSP模块错误前缀 */
    public static final String ERROR_MSG_MSP_ERROR_PREFIX = "msp error: ";

    /** CSC 通用广告部分错误 */
    public static final String ERROR_MSG_COMMON_AD_ERROR_PREFIX = "common ad error: ";

}
