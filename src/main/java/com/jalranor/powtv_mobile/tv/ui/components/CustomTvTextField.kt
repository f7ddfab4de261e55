/*
 * Draws a single-line text field for D-pad driven TV screens, with its own rounded background,
 * border, optional leading icon and placeholder around Compose's BasicTextField. With clickToEdit
 * set, the field starts read-only and the center or Enter key toggles an editing mode. An effect
 * shows the software keyboard only while the field is both editing and focused, and hides it
 * otherwise. Losing focus, the keyboard's Done action or Back each end editing, while Up and Down
 * try to move focus to neighbouring fields.
 */
package com.jalranor.powtv_mobile.tv.ui.components

import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text

@Composable
fun CustomTvTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    leadingIcon: ImageVector? = null,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    clickToEdit: Boolean = false,
) {
    var isFocused by remember { mutableStateOf(false) }
    // Without clickToEdit this starts true; Done may later clear it, but readOnly and the keyboard
    // effect both require clickToEdit, so such a field stays editable.
    var isEditing by remember { mutableStateOf(!clickToEdit) }
    val focusManager = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current

    // When editing state changes, explicitly show or hide the IME
    LaunchedEffect(isEditing, isFocused) {
        // Fields without clickToEdit leave the keyboard to BasicTextField's default handling.
        if (!clickToEdit) return@LaunchedEffect
        if (isEditing && isFocused) {
            keyboard?.show()
        } else {
            keyboard?.hide()
        }
    }

    // For example, clickToEdit true and isEditing false gives readOnly true, so the field can hold
    // focus while blocking typing.
    val readOnly = clickToEdit && !isEditing

    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        readOnly = readOnly,
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp)
            .onPreviewKeyEvent { keyEvent ->
                val native = keyEvent.nativeKeyEvent
                // Only key-down is handled, so one press toggles editing once instead of again on
                // key-up.
                if (native.action != KeyEvent.ACTION_DOWN) return@onPreviewKeyEvent false
                when (native.keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                        // Consuming the key keeps the text field from also acting on Enter or
                        // center.
                        if (clickToEdit) { isEditing = !isEditing; return@onPreviewKeyEvent true }
                        false
                    }
                    // moveFocus's Boolean becomes the handled flag, so when there is no field
                    // above, the key passes on.
                    KeyEvent.KEYCODE_DPAD_UP -> focusManager.moveFocus(FocusDirection.Up)
                    KeyEvent.KEYCODE_DPAD_DOWN -> focusManager.moveFocus(FocusDirection.Down)
                    KeyEvent.KEYCODE_BACK -> {
                        // Back is consumed only to leave editing; otherwise it falls through so
                        // normal back navigation still works.
                        if (clickToEdit && isEditing) { isEditing = false; true } else false
                    }
                    else -> false
                }
            }
            .background(
                color = if (isFocused) Color(0xFF1C1C1C) else Color(0xFF141414),
                shape = RoundedCornerShape(28.dp)
            )
            .border(
                width = if (isFocused) 2.dp else 1.dp,
                color = when {
                    // The order matters because an editing, focused field also matches the next
                    // case: green while editing, red when only focused, grey otherwise.
                    clickToEdit && isEditing && isFocused -> Color(0xFF43C463)
                    isFocused -> Color(0xFFE50914)
                    else -> Color(0xFF2A2A32)
                },
                shape = RoundedCornerShape(28.dp)
            )
            .onFocusChanged { state ->
                isFocused = state.isFocused
                // Leaving the field drops edit mode, so coming back starts read-only again.
                if (!state.isFocused && clickToEdit) {
                    isEditing = false
                }
            }
            .padding(horizontal = 18.dp, vertical = 10.dp),
        textStyle = TextStyle(
            color = Color.White,
            fontSize = 16.sp
        ),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = {
            isEditing = false
        }),
        singleLine = true,
        visualTransformation = visualTransformation,
        cursorBrush = SolidColor(Color.White),
        decorationBox = { inner ->
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                if (leadingIcon != null) {
                    Icon(
                        imageVector = leadingIcon,
                        contentDescription = null,
                        tint = if (isFocused) Color.White else Color(0xFF9090A0)
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                }
                // The placeholder sits beside the inner field rather than replacing it, so inner()
                // still draws the empty text and cursor after it.
                if (value.isEmpty()) {
                    Text(
                        text = placeholder,
                        color = if (isFocused) Color(0xFFB0B0C0) else Color(0xFF9090A0),
                        fontSize = 16.sp
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                }
                // The actual editable text is drawn here, after any icon and placeholder in the
                // row.
                inner()
            }
        }
    )
}
