/*
 * Builds a click callback that opens the details screen for a similar item, passing its local id
 * and the name of its type as strings in the route.
 */
package com.jalranor.powtv_mobile.ui.screens.details

import androidx.navigation.NavController

import com.jalranor.powtv_mobile.ui.navigation.Screen
import com.jalranor.powtv_mobile.ui.viewmodel.SimilarUi

internal fun SimilarCardNavigateAction(navController: NavController, similar: SimilarUi): () -> Unit {
    return object : () -> Unit {
        override fun invoke() {
            navController.navigate(Screen.Details.createRoute(similar.localId.toString(), similar.type.name))
        }
    }
}
