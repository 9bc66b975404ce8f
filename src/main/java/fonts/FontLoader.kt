package fonts

import android.content.Context
import android.graphics.Typeface
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat

object FontLoader {
    fun load(context: Context, @FontRes font: Int): Typeface? = ResourcesCompat.getFont(context, font)
}
