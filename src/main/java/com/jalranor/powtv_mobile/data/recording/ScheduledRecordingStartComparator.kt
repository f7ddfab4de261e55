package com.jalranor.powtv_mobile.data.recording

/** Compares scheduled recordings by startMs ascending — earliest scheduled first. */
class ScheduledRecordingStartComparator : Comparator<ScheduledRecording> {
    override fun compare(a: ScheduledRecording, b: ScheduledRecording): Int {
        // Equal start times keep their stored order because sortedWith is stable.
        return a.startMs.compareTo(b.startMs)
    }
}
