/*
 * Renders the cast part of a details screen inside an outer lazy list item: a localized title,
 * then a horizontal scrolling row of cast cards built from the state's current value, then bottom
 * spacing. Because invoke is an extension on LazyItemScope, it is called from within an item of an
 * enclosing lazy list.
 */
package com.jalranor.powtv_mobile.tv.ui.screens.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.jalranor.powtv_mobile.tv.R
import com.jalranor.powtv_mobile.ui.viewmodel.PersonUi

internal class CastSectionContent(
    private val tmdbCast: State<List<PersonUi>>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SectionTitle(stringResource(R.string.cast))
        Spacer(Modifier.height(18.dp))
        LazyRow(
            contentPadding = PaddingValues(horizontal = 64.dp, vertical = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // Duplicate entries are dropped so that the item keys stay unique
            val cast = tmdbCast.value.distinctBy {
                "${it.name}|${it.role.orEmpty()}"
            }
            // The key has to use the same text as the distinctBy selector above. A person with a
            // null role and one with an empty role both give a key like "Ann|", so only the first
            // of them is shown.
            items(
                items = cast,
                key = { "${it.name}|${it.role.orEmpty()}" }
            ) { person ->
                CastCard(
                    name = person.name,
                    role = person.role,
                    imageUrl = person.profileUrl
                )
            }
        }
        Spacer(Modifier.height(44.dp))
    }

}
