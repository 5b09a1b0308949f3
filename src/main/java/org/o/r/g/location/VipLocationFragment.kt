/*
 * Shows the VIP regions from the activity-scoped config, in the same way the free fragment shows
 * its own list. onViewCreated configures the RecyclerView with
 * FreeLocationFragment.SpacingDecoration and calls observeConfig, which loads and observes the
 * shared config. Each non-null config reaches showConfig, which builds rows from config.regions
 * via LocationListHelper.buildVipList and installs a new LocationAdapter. onResume asks whichever
 * adapter is current to rebind all of its rows.
 */
package org.o.r.g.location

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.cc.vpn.R
import org.o.r.g.adapter.LocationAdapter
import org.o.r.g.helper.LocationListHelper
import org.o.r.g.model.RegionConfig
import org.o.r.g.ui.ResourceUtils
import org.o.r.g.viewmodel.ConfigViewModel
import org.o.r.g.viewmodel.DefaultViewModel

/**
 * A simple [Fragment] subclass.
 * Use the [VipLocationFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class VipLocationFragment : Fragment() {

    interface OnUriSelectedListener {
        fun onSelected(uri: Uri)
    }

    /**
     * Cleared in onDetach, so a detached fragment holds no reference to it.
     */
    private var listener: OnUriSelectedListener? = null

    fun showConfig(config: RegionConfig) {
        val act = activity ?: return
        // config.regions goes straight to buildVipList here with no null check, unlike freeRegions
        // in the free fragment.
        val datas = ArrayList(LocationListHelper.buildVipList(config.regions))
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.vip_recyclerView)
        recyclerView.setAdapter(LocationAdapter(act, datas))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vip_location, container, false)
    }

    override fun onDetach() {
        super.onDetach();
        listener = null;
    }

    override fun onResume() {
        // view is null before onCreateView and after onDestroyView. The ?. calls skip the refresh
        // in those cases, and also when no adapter has been set yet.
        view?.let {
            it.findViewById<RecyclerView>(R.id.vip_recyclerView)?.adapter?.notifyDataSetChanged()
        }

        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val topMargin = ResourceUtils.dpToPx(this.resources, 8f).toInt();
        val spacing = ResourceUtils.dpToPx(resources, 10f).toInt()
        val margin = ResourceUtils.dpToPx(this.resources, 20f).toInt()
        val margin1 = ResourceUtils.dpToPx(this.resources, 8f).toInt()
        val recyclerView = view.findViewById<RecyclerView>(R.id.vip_recyclerView)
        // Reuses the free fragment's decoration with the same values: an 8dp gap above the first
        // row and below the last, 20dp on each side, 8dp top on every row, and no bottom.
        val itemDecoration = FreeLocationFragment.SpacingDecoration(
            recyclerView,
            topMargin,
            spacing,
            margin,
            margin1,
            margin,
            0
        )
        // Change animations are switched off just below, so rows updated in place, as after the
        // notifyDataSetChanged in onResume, redraw without the default cross-fade.
        recyclerView.setHasFixedSize(true)
        recyclerView.setLayoutManager(LinearLayoutManager(activity))
        (recyclerView.getItemAnimator() as SimpleItemAnimator).setSupportsChangeAnimations(
            false
        )
        recyclerView.addItemDecoration(itemDecoration)
        observeConfig();
    }

    fun observeConfig() {
        val act = activity ?: return
        // ViewModelProviders.of(act) gives the same DefaultViewModel as the free fragment in this
        // activity, so both observe one config.
        val model: ConfigViewModel =
            ViewModelProviders.of(act)
                .get(DefaultViewModel::class.java)
        // Observing straight after the load means a config the LiveData already holds reaches
        // showConfig as soon as the view is started.
        model.loadConfig(false)
        // Tied to the view's lifecycle, so the observer goes with the view.
        model.getConfigLiveData().observe(viewLifecycleOwner, object : Observer<RegionConfig?> {
            override fun onChanged(config: RegionConfig?) {
                if (config != null)
                    showConfig(config);
            }
        });
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Every row gets margin on the left, right and bottom, and only position 0 has its top set.
     * With margin 16, the first row gets 16 on all four sides, and later rows get 16 left, right
     * and bottom with no top set here.
     */
    class MarginDecoration(private val margin: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
            outRect.left = margin
            outRect.right = margin
            outRect.bottom = margin
            if (itemPosition == 0)
                outRect.top = margin
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         * @return A new instance of fragment VipLocationFragment.
         */
        @JvmStatic
        fun newInstance(): VipLocationFragment {
            // No arguments Bundle is attached, so a recreated instance needs nothing restored from
            // arguments.
            return VipLocationFragment()
        }
    }
}
