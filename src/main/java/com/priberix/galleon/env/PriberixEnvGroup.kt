package com.priberix.galleon.env

/**
 * A group of environments (a key of the server's "data"), as the picker lists them.
 */
class PriberixEnvGroup(groupName: String, val list: List<PriberixEnv>) {
    /**
     * Both name and list are read-only properties, set once at construction.
     */
    val name: String = groupName
}
