/*
 * Buffers messages in a 20-slot coroutine channel and hands each one to the JsEngine registered
 * for its pageId. The consumer loop starts at construction and ends after stopAndClose once
 * buffered messages drain.
 */
package com.priberix.v8.logic

import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.v8.JsEngine
import com.priberix.v8.Message
import com.priberix.v8.Utils
import com.priberix.v8.V8Console
import com.priberix.v8.ui.UiEngineHub

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * JS 引擎消息处理器
 */
class MessageHandler {
  /**
   * 使用协程管道
   */
  private val channel = Channel<Message>(20)

  init {
    LogicEngine.v8Scope.launch {
      for (message in channel) {
        handleMessage(message)
      }
    }
  }

  private fun handleMessage(message: Message) {
    V8Console.log("handleMessage: $message")
    try {
      (UiEngineHub.UiEngineMap[message.meta?.pageId] as JsEngine?).run {
        // Messages with no pageId or no registered engine are dropped silently.
        this?.sendMessageToJs(Utils.wrapMessage(message))
      }
    } catch (e: Exception) {
      CollectionTryCatchInfo.collectCatchException(e)
      e.printStackTrace()
    }

  }

  fun sendMessage(message: Message) {
    // Each send runs in its own coroutine, so the caller never suspends when the buffer is full.
    LogicEngine.v8Scope.launch { channel.send(message) }
  }

  fun stopAndClose() {
    channel.close()
  }

}
