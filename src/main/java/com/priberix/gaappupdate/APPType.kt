/*
 * Enumerates app types, each built with its numeric type code.
 */
package com.priberix.gaappupdate

/**App 类型及其对应的类型编号*/
enum class APPType(code:Int)  {
    MINIOS(13),
    SUPER(1),
    GAAPP(14),
    GALIKE(15),
    RTASIA(16),
    METRO(17),
    FIT(18)
}
