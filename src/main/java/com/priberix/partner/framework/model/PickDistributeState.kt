/*
 * Mutable flags for the pick, distribute and POP roles, each false unless set.
 */
package com.priberix.partner.framework.model

/**
 * 拣货、配送与POP角色状态
 */
data class PickDistributeState ( var pickRol: Boolean = false,
                            var distributeRole:Boolean = false,
                            var popRol: Boolean = false
) {

    /**
     * Gives the same format a data class would generate for these three properties.
     */
    override fun toString(): String {
        return "PickDistributeState(pickRol=$pickRol, distributeRole=$distributeRole, popRol=$popRol)"
    }
}
