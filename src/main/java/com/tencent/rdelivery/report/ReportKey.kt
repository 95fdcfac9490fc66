/*
 * Defines a fixed set of string keys, each the lowercase snake_case form of its constant name,
 * held as compile-time constants in the companion object of ReportKey. The class has no state and
 * no methods. Callers read a key as ReportKey.NAME. Because each key is a const val, its string
 * value is copied into calling code at compile time, so changing a value only takes effect once
 * those callers are recompiled.
 */
package com.tencent.rdelivery.report

/**
 * The class has no members outside its companion, so it serves as a namespace, and an instance of
 * it holds nothing.
 */
class ReportKey {
    /**
     * Companion members are reached through the class name. Java code also sees each const val
     * here as a static field of ReportKey.
     */
    companion object {

        /**
         * reqId: 请求id
         */
        const val REQ_ID = "req_id"

        /**
         * appId: 应用id
         */
        const val APP_ID = "app_id"

        /**
         * userId: 用户id
         */
        const val USER_ID = "user_id"

        /**
         * platform: 设备平台
         */
        const val PLATFORM = "platform"

        /**
         * devId: 设备id
         */
        const val DEV_ID = "dev_id"

        /**
         * devManu: 设备厂商
         */
        const val DEV_MANU = "dev_manu"

        /**
         * devType: 设备型号
         */
        const val DEV_TYPE = "dev_type"

        /**
         * hostAppVer: 业务版本号
         */
        const val HOST_APP_VER = "host_app_ver"

        /**
         * sdkVer: SDK版本号
         */
        const val SDK_VER = "sdk_ver"

        /**
         * sysId: 系统id
         */
        const val SYS_ID = "sys_id"

        /**
         * sysVer: 系统版本
         */
        const val SYS_VER = "sys_ver"

        /**
         * netType: 网络类型
         */
        const val NET_TYPE = "net_type"

        /**
         * reqType: 请求的类型
         */
        const val REQ_TYPE = "req_type"

        /**
         * reqSrc: 拉取源类型
         */
        const val REQ_SRC = "req_src"

        /**
         * pullTarget: 拉取Target类型
         */
        const val PULL_TARGET = "pull_target"

        /**
         * reqKeys: 拉取的key
         */
        const val REQ_KEYS = "req_keys"

        /**
         * logicEnvId: 逻辑环境id
         */
        const val LOGIC_ENV_ID = "logic_env_id"

        /**
         * envType: 环境类型
         */
        const val ENV_TYPE = "env_type"


        /**
         * isMergeReq: 是否是合并请求
         */
        const val IS_MERGE_REQ = "is_merge_req"

        /**
         * result: 请求结果
         */
        const val RESULT = "result"

        /**
         * cfgInfo: 配置信息
         */
        const val CFG_INFO = "cfg_info"

        /**
         * cost: 请求cost
         */
        const val COST = "cost"

        /**
         * From here on the keys have no doc comment. Each value still follows the same naming
         * pattern, for example T_COST maps to "t_cost".
         */
        const val T_COST = "t_cost"

        const val S_COST = "s_cost"

        const val INSTANCE_LIST = "instance_list"

        const val SCENE_ID = "scene_id"

        const val TARGET_TYPE = "target_type"

        const val ERR_MSG = "err_msg"

        const val COUNT = "count"

        const val REQ_SIZE = "req_size"

        const val NET_COST = "net_cost"

        const val DECODE_COST = "decode_cost"

        const val ERR_CODE = "err_code"

        const val DECODE_RESULT = "decode_result"

        const val ERR_TYPE = "err_type"

        const val REQ_RESULT = "req_result"

        const val QUEUE_COST = "queue_cost"

        const val SCHEDULE_COST = "schedule_cost"

        const val MEM_SIZE = "mem_size"

        const val REQ_STEP = "req_step"

        const val SAMPLING = "sampling"

        /**
         * BUNDLE_ID is the last key. Every value in this object is currently distinct, so a new
         * key should use a new string in the same lowercase form.
         */
        const val BUNDLE_ID = "bundle_id"

    }

}
