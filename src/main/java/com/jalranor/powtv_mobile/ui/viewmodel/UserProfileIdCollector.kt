/*
 * Adapts an id collector so that each emitted profile is passed on as its id, and null stays null.
 */
package com.jalranor.powtv_mobile.ui.viewmodel

import com.jalranor.powtv_mobile.data.model.UserProfile
import kotlinx.coroutines.flow.FlowCollector

internal class UserProfileIdCollector(private val collector: FlowCollector<String?>) : FlowCollector<UserProfile?> {
    override suspend fun emit(value: UserProfile?) = collector.emit(value?.id)
}
