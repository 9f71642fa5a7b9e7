// Stand-in for the AnimatedCheckBox library, which no registry here serves: a checkable view. As a
// CheckBox it keeps the Java-declared isChecked(), so Kotlin callers may use either call form.
package it.emperor.animatedcheckbox

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox

class AnimatedCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CheckBox(context, attrs) {

    fun setChecked(checked: Boolean, animate: Boolean) {
        isChecked = checked
        if (!animate) {
            jumpDrawablesToCurrentState()
        }
    }
}
