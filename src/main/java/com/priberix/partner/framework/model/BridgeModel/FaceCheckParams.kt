/*
 * Carries the inputs of a face check request as one data class value.
 */
package com.priberix.partner.framework.model.BridgeModel

/**
 * Five strings are required; the four nullable ones default to null and can be reassigned after
 * construction.
 */
data class FaceCheckParams (val checkType: String,
                            val appKey: String,
                            val sceneKey: String,
                            val vendorId: String,
                            var storeId: String? = null,
                            var bizUserId: String? = null,
                            var personType: String? = null,
                            var personId: String? = null,
                            val callback: String)
