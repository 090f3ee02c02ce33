/*
 * Full-screen dialog that shows a single-column list of choices through ChangeListAdapter, with
 * the entry at the given index marked. Choosing a different entry passes it to the caller's
 * callback and then closes the dialog.
 */
package com.velleno.p6slite.kotlin.module.time_setting.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velleno.p6slite.R
import com.velleno.p6slite.kotlin.click
import com.velleno.p6slite.kotlin.findText
import com.velleno.p6slite.kotlin.module.time_setting.adapter.ChangeListAdapter

class ChangeListDialog(ctx: Context,
                       val list: List<String>,
                       val position: Int,
                       val run: (item: String, pos: Int) -> Unit): Dialog(ctx, R.style.FullDialogStyleNoAnim) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_change_list)
        // The cancel label and the root view both close the dialog without calling the callback.
        findText(R.id.tv_cancel)?.click {
            dismiss()
        }
        findViewById<View?>(R.id.root)?.click {
            dismiss()
        }
        // Swallow clicks on the content so they don't reach the dismissing root
        findViewById<View?>(R.id.content)?.click {

        }
        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = GridLayoutManager(context, 1)
        // The adapter ignores taps on the marked row, so this runs only for a new choice; run is
        // called before dismiss, while the dialog is still showing.
        val adapter = ChangeListAdapter(list, position){
            item, pos->run(item, pos)
            dismiss()
        }
        rv.adapter = adapter
    }
}
