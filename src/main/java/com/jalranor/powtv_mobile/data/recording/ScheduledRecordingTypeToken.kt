package com.jalranor.powtv_mobile.data.recording

import com.google.gson.reflect.TypeToken

/** TypeToken for Gson deserialization of the schedules list. */
class ScheduledRecordingTypeToken :
    TypeToken<List<ScheduledRecording>>()
