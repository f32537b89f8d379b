/*
 * Stores upgrade and downgrade steps keyed by start and end version, and finds a chain of them
 * leading from one version to another. addMigrations replaces all stored steps. findRightMigration
 * then walks from the old version, at each start taking the longest step that does not pass the
 * target, and backs up one step when it reaches a dead end.
 */
package com.priberix.gadbmodule.migration;

import com.priberix.gadbmodule.util.DBLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class MigrationTool {

    /**
     * 外部的migrations 是创建一个二级Map，key等于StartVersion
     */
    private HashMap<Integer, TreeMap<Integer, IVMigration>> mMigrations;

    public MigrationTool() {
        mMigrations = new HashMap<>();
    }

    private void addMigration(IVMigration migration) {
        int start = migration.startVersion;
        int end = migration.endVersion;

        TreeMap<Integer, IVMigration> innerMap = mMigrations.get(start);
        if (innerMap == null) {
            innerMap = new TreeMap<>();
            mMigrations.put(start, innerMap);
        }

        // A second migration with the same start and end replaces the first, after the warning.
        IVMigration preM = innerMap.get(end);
        if (preM != null) {
            DBLog.W("override migration exists!!");
        }
        innerMap.put(end, migration);
    }

    public void addMigrations(List<IVMigration> list) {
        // Clearing first makes each call replace the whole set rather than add to it.
        mMigrations.clear();
        for (IVMigration m : list) {
            addMigration(m);
        }
    }

    public List<IVMigration> findRightMigration(final int oldVersion, final int newVersion) {
        if (oldVersion == newVersion) {
            return Collections.emptyList();
        }

        // true means an upgrade, where versions must rise toward newVersion; false means a
        // downgrade.
        boolean direction = newVersion > oldVersion;
        int start = oldVersion;
        // Furthest end allowed for the next step; narrowed when a step has to be undone.
        int bound = newVersion;

        List<IVMigration> result = new ArrayList<>();

        while (direction ? start < newVersion : start > newVersion) {
            TreeMap<Integer, IVMigration> endVersions = mMigrations.get(start);
            if (endVersions == null) {
                endVersions = new TreeMap<>();
            }

            boolean flag = false;
            // Upward, ends are tried from largest to smallest, and downward from smallest to
            // largest, so in both cases the first end within bound is the longest allowed step.
            final Set<Integer> endVs = direction ? endVersions.descendingKeySet() : endVersions.keySet();
            for (int end : endVs) {
                if (direction ? end <= bound && end > start : end >= bound && end < start) {
                    IVMigration targetM = endVersions.get(end);
                    result.add(targetM);
                    start = end;
                    bound = newVersion;
                    flag = true;
                    break;
                }
            }
            // No step from here stays within range, so the last step is undone and a shorter
            // jump from its start is tried; with nothing left to undo there is no chain.
            if (!flag) {
                if (result.isEmpty()) {
                    // null, not an empty list, means that no chain exists; an empty list only
                    // means the two versions are equal.
                    return null;
                }
                // E.g. with steps 1→3, 1→2 and 2→4, going from 1 to 4 first takes 1→3 and finds
                // nothing from 3, then undoes it with bound 2, takes 1→2, and finally 2→4.
                IVMigration last = result.remove(result.size() - 1);
                start = last.startVersion;
                bound = direction ? last.endVersion - 1 : last.endVersion + 1;
            }
        }

        return result;
    }

}
