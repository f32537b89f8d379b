package com.priberix.media.picker.model

/**
 * Image media adds nothing beyond GAMediaModel.
 */
interface GAImageModel : GAMediaModel
