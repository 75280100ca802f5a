/*
 * Exercises eight RecyclerView adapters outside any screen. Seven of them are each attached to a
 * fresh RecyclerView in a bare Activity, fed the same two JSON rows through setData, and checked
 * for the names shown in tv_item and the value their listener gets when the second row is tapped.
 * The shared taps list collects those listener values, and check removes one per adapter, so a
 * missing tap fails at once and an extra one fails the next adapter's check. MyActionAdapter takes
 * neither data nor a listener and is only checked for its fixed rows.
 */
package com.solnoria.pauddapayappy

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.solnoria.pauddapayappy.adapters.GetCropListAdapter
import com.solnoria.pauddapayappy.adapters.GetImageTypeAdapter
import com.solnoria.pauddapayappy.adapters.GetImagesAdapter
import com.solnoria.pauddapayappy.adapters.GetimageTypes
import com.solnoria.pauddapayappy.adapters.MyActionAdapter
import com.solnoria.pauddapayappy.adapters.ShowFarmAdapter
import com.solnoria.pauddapayappy.adapters.StatusAdapter
import com.solnoria.pauddapayappy.adapters.TypesAdapter
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The list adapters no screen uses yet, as a caller would use them. */
@RunWith(RobolectricTestRunner::class)
class ListAdaptersTest {
    /**
     * Two rows carrying every field these adapters read; each adapter takes its own name field
     * (name or farm_name) and its own id field.
     */
    private val rows = JSONArray("""[
        {"name": "Wheat", "farm_name": "North Field", "id": "c1", "crop_type_id": "t1", "farm_status_id": "s1", "image_type_id": "i1", "user_farm_id": "f1"},
        {"name": "Rice", "farm_name": "South Field", "id": "c2", "crop_type_id": "t2", "farm_status_id": "s2", "image_type_id": "i2", "user_farm_id": "f2"}]""")

    @Test
    fun adaptersShowTheNamesAndReportTheTappedRowsId() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val taps = mutableListOf<String>()
        // Setting the list as content lays it out, and idling the looper after setData lets the
        // change reach layout, so both rows exist as children.
        fun shown(adapter: RecyclerView.Adapter<*>, setData: (JSONArray) -> Unit): RecyclerView {
            val list = RecyclerView(activity)
            list.layoutManager = LinearLayoutManager(activity)
            list.adapter = adapter
            activity.setContentView(list)
            setData(rows)
            ShadowLooper.idleMainLooper()
            return list
        }
        fun check(adapter: RecyclerView.Adapter<*>, setData: (JSONArray) -> Unit, names: String, id: String) {
            val list = shown(adapter, setData)
            // Joins the two rows' tv_item texts with ", " to compare against names.
            assertEquals(names, (0..1).joinToString { list.getChildAt(it).findViewById<TextView>(R.id.tv_item).text })
            list.getChildAt(1).performClick()
            // removeAt(0) throws on an empty list, so the tap must have reached the listener.
            assertEquals(id, taps.removeAt(0))
        }

        val crops = GetCropListAdapter(activity, object : GetCropListAdapter.OnItemClickListenre {
            override fun onClickCropListView(threadid: String) { taps += threadid }
        })
        // Crop rows report their id, c2 for the second row.
        check(crops, crops::setData, "Wheat, Rice", "c2")
        val types = TypesAdapter(activity, object : TypesAdapter.OnItemClickListenre {
            override fun OnClickTypesData(types: String, position: Int) { taps += "$types@$position" }
        })
        // Types report crop_type_id together with the tapped position, giving t2@1.
        check(types, types::setData, "Wheat, Rice", "t2@1")
        val farms = ShowFarmAdapter(activity, object : ShowFarmAdapter.OnItemClickListenre {
            override fun onClickFarm(farmid: String) { taps += farmid }
        })
        // Farm rows show farm_name and report user_farm_id.
        check(farms, farms::setData, "North Field, South Field", "f2")
        val status = StatusAdapter(activity, object : StatusAdapter.OnItemClickListenre {
            override fun onStatusClicked(statusid: String) { taps += statusid }
        })
        // Status rows report farm_status_id.
        check(status, status::setData, "Wheat, Rice", "s2")
        val imageTypes = GetimageTypes(activity, object : GetimageTypes.OnItemClickListenre {
            override fun onClickImagetype(imagetypeid: String, position: Int) { taps += "$imagetypeid@$position" }
        })
        // Image types report image_type_id together with the position, giving i2@1.
        check(imageTypes, imageTypes::setData, "Wheat, Rice", "i2@1")
        val images = GetImagesAdapter(activity, object : GetImagesAdapter.OnItemClickListenre {
            override fun onClickView(threadid: String) { taps += threadid }
        })
        // GetImagesAdapter shows name but reports image_type_id.
        check(images, images::setData, "Wheat, Rice", "i2")
        val imageFarms = GetImageTypeAdapter(activity, object : GetImageTypeAdapter.OnItemClickListenre {
            override fun onClickView(threadid: String) { taps += threadid }
        })
        // GetImageTypeAdapter shows farm_name and reports user_farm_id.
        check(imageFarms, imageFarms::setData, "North Field, South Field", "f2")

        // MyActionAdapter has no data or listener: three item_my_action rows
        val actions = shown(MyActionAdapter(activity)) {}
        // Three children appear without any data, and the third has a date view.
        assertEquals(3, actions.childCount)
        assertNotNull(actions.getChildAt(2).findViewById<TextView>(R.id.txt_mh_date))
    }
}
