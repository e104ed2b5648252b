/*
 * One function object whose branch is picked by classId, with two captured strings used
 * differently by each branch. Each branch casts p1 to its own type. Branch 0 tests a spelling, 1
 * renames a clipboard group, 2 and 3 wrap a string, 4 fills a JSON message, 5 renders a formula in
 * a WebView, and any other value sets an accessibility description.
 */
package com.melrorio.xime.glide

import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.melrorio.xime.clipboard.ClipboardGroup
import com.melrorio.xime.clipboard.ClipboardGroupState
import org.json.JSONObject

class T9GlideLambda0(
    private val left: String,
    private val right: String,
    private val classId: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (classId) {
            0 -> {
                val value = p1 as String
                // True only when value differs from left and collapsing repeated letters gives
                // right; with right "nihao", "niihao" passes.
                if (value == left) false else value.run {
                    val out = StringBuilder()
                    for (c in this) {
                        if (out.isEmpty() || out.last() != c) out.append(c)
                    }
                    out.toString()
                } == right
            }
            1 -> {
                val state = p1 as ClipboardGroupState
                val name = right.trim()
                // Only the group whose id equals left gets the trimmed name; the others and the
                // rest of the state are carried over by copy.
                state.copy(
                    groups = state.groups.map { group ->
                        if (group.id == left) ClipboardGroup(group.id, name) else group
                    },
                )
            }
            2 -> left + (p1 as String) + right
            3 -> left + (p1 as String) + right
            4 -> {
                val message = p1 as JSONObject
                message.put("outcome", left)
                message.put("text", right)
                Unit
            }
            5 -> {
                val web = p1 as WebView
                // left is used as the CSS text colour and right as the formula. The tag stamp
                // skips reloading when both are unchanged.
                val stamp = "$left|$right"
                if (web.tag != stamp) {
                    web.tag = stamp
                    // quote yields an escaped JavaScript string literal, which is used both for
                    // katex.render and for the plain-text fallback.
                    val formula = JSONObject.quote(right)
                    // The asset base URL lets the relative katex.min.css and katex.min.js resolve.
                    // fit() shrinks from 26px with a floor of 8px: content twice the available
                    // width gives r = 0.5, so 13px.
                    web.loadDataWithBaseURL(
                        "file:///android_asset/katex/",
                        """
        <!doctype html><html><head><meta charset="utf-8">
        <meta name="viewport" content="width=device-width,initial-scale=1">
        <link rel="stylesheet" href="katex.min.css"><script src="katex.min.js"></script>
        <style>
          html,body{margin:0;padding:0;background:transparent;color:$left;overflow:hidden}
          #f{position:fixed;left:0;top:0;right:0;bottom:0;display:flex;align-items:center;justify-content:center;white-space:nowrap}
          #m{font-size:26px}
          .katex-display{margin:0}
        </style></head><body><div id="f"><div id="m"></div></div><script>
          var m=document.getElementById('m');
          try{katex.render($formula,m,{displayMode:true,throwOnError:false,strict:false});}
          catch(e){m.textContent=$formula;}
          // 公式过宽/过高时整体缩小；视口尺寸可能稍后才确定，尺寸变化时重算
          function fit(){
            var w=innerWidth-8,h=innerHeight-4;
            if(w<=0||h<=0)return;
            m.style.fontSize='26px';
            var r=Math.min(1,w/m.scrollWidth,h/m.scrollHeight);
            m.style.fontSize=Math.max(8,Math.floor(26*r))+'px';
          }
          fit();addEventListener('resize',fit);
          if(document.fonts)document.fonts.ready.then(fit);
        </script></body></html>
    """.trimIndent(),
                        "text/html",
                        "utf-8",
                        null,
                    )
                }
                Unit
            }
            else -> {
                (p1 as SemanticsPropertyReceiver).contentDescription = left + right
                Unit
            }
        }
    }
}
