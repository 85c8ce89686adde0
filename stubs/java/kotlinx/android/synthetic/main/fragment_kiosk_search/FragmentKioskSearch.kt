// Stand-in for the Kotlin Android Extensions synthetic properties of layout fragment_kiosk_search
// (the compiler plugin is not run here): the views of a fragment's view by id.
package kotlinx.android.synthetic.main.fragment_kiosk_search

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.raltalor.purple.android.app.purple.R

private fun <T : View> Fragment.find(id: Int): T = view!!.findViewById<T>(id)!!

val Fragment.recycler_search_results: RecyclerView get() = find(R.id.recycler_search_results)
val Fragment.btn_retry: Button get() = find(R.id.btn_retry)
val Fragment.txt_empty_search_result_view: TextView get() = find(R.id.txt_empty_search_result_view)
val Fragment.container_retry: LinearLayout get() = find(R.id.container_retry)
val Fragment.progress_search: ProgressBar get() = find(R.id.progress_search)
val Fragment.txt_error_message: TextView get() = find(R.id.txt_error_message)
