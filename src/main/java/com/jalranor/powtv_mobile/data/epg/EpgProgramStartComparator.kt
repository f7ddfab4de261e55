/*
 * Orders EPG programs by ascending start, and treats equal starts as ties.
 */
package com.jalranor.powtv_mobile.data.epg

import com.jalranor.powtv_mobile.data.model.EpgProgram

/** Sorterer programmene kronologisk etter starttid. */
internal class EpgProgramStartComparator : Comparator<EpgProgram> {
    /**
     * For example, starts 100 and 200 yield -1, so the earlier program sorts first.
     */
    override fun compare(o1: EpgProgram, o2: EpgProgram): Int = when {
        o1.start < o2.start -> -1
        o1.start > o2.start -> 1
        else -> 0
    }
}
