/*
 * The contract a processing task implements; ProcessConfig.configMap is keyed by instances of it.
 */
package com.priberix.handle.task.config

/**
 * 一个可在后台处理的任务单元：从 sourcePath 读取，处理结果写入 targetPath
 */
interface ProcessModel {

    fun getSourcePath(): String

    fun getTargetPath(): String?

    fun setTargetPath(target: String)

    /**
     * 执行处理，返回处理结果（同时写入 targetPath）
     */
    fun parse(sourcePath: String, targetPath: String?): String?
}
