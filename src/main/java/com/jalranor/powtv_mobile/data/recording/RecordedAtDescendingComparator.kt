package com.jalranor.powtv_mobile.data.recording

/** Compares two [RecordingRepository.RecordingFile] instances by recordedAtMs, newest first. */
class RecordedAtDescendingComparator : Comparator<RecordingRepository.RecordingFile> {
    override fun compare(a: RecordingRepository.RecordingFile, b: RecordingRepository.RecordingFile): Int {
        // Operands are swapped so larger timestamps sort first, giving newest-first order.
        return b.recordedAtMs.compareTo(a.recordedAtMs)
    }
}
