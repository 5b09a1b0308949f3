/*
 * Shows the free regions from the activity-scoped config as a vertical list. onViewCreated sets up
 * the RecyclerView's layout manager and spacing, then observeConfig starts a load and observes the
 * config LiveData. Each non-null config reaches showConfig, which builds rows with
 * LocationListHelper.buildFreeList and installs a new LocationAdapter. SpacingDecoration gives
 * every row the same side and top insets, with a separate outer gap above the first row and below
 * the last.
 */
package org.o.r.g.location

import android.graphics.Rect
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

class FreeLocationFragment : Fragment() {

    /**
     * Each call replaces the adapter rather than updating the old one. A config whose freeRegions
     * is null leaves the current list as it was. requireView() needs the view to exist, which
     * holds while the view-lifecycle observer is delivering values.
     */
    fun showConfig(configModel: RegionConfig) {
        val act = activity ?: return

        if (configModel.freeRegions != null) {
            val datas = ArrayList(LocationListHelper.buildFreeList(configModel.freeRegions))
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.free_recyclerView)
            recyclerView.setAdapter(LocationAdapter(act, datas))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_free_location, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val firstItemTop = ResourceUtils.dpToPx(this.resources, 8f).toInt()
        val spacing = ResourceUtils.dpToPx(resources, 10f).toInt()
        val margin = ResourceUtils.dpToPx(this.resources, 20f).toInt()
        val margin1 = ResourceUtils.dpToPx(this.resources, 8f).toInt()
        val recyclerView = view.findViewById<RecyclerView>(R.id.free_recyclerView)
        // In order, the arguments are: an 8dp outer gap for the first and last rows, 10dp spacing,
        // 20dp left, 8dp top per row, 20dp right, and 0 bottom.
        val itemDecoration = SpacingDecoration(
            recyclerView,
            firstItemTop,
            spacing,
            margin,
            margin1,
            margin,
            0
        )
        recyclerView.setHasFixedSize(true)
        recyclerView.setLayoutManager(LinearLayoutManager(activity))
        (recyclerView.getItemAnimator() as SimpleItemAnimator).setSupportsChangeAnimations(
            false
        )
        recyclerView.addItemDecoration(itemDecoration)
        observeConfig()
    }

    fun observeConfig() {
        val act = activity ?: return
        // Scoped to the activity, so fragments of the same activity share one DefaultViewModel
        // instance, the one the rows read their config from.
        val model: ConfigViewModel =
            ViewModelProviders.of(act)
                .get(DefaultViewModel::class.java)
        // The load is requested before observing. If the LiveData already holds a config, it is
        // delivered to the new observer once the view is started.
        model.loadConfig(false)
        // An observer tied to the view's lifecycle receives values only while it is started and
        // goes with the view; null values are ignored.
        model.getConfigLiveData().observe(viewLifecycleOwner, object : Observer<RegionConfig?> {
            override fun onChanged(config: RegionConfig?) {
                if (config != null)
                    showConfig(config);
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Both location fragments use this decoration. When recyclerView is null, the last-row rule is
     * skipped.
     */
    class SpacingDecoration(
        private val recyclerView: RecyclerView?,
        private val firstItemTop: Int,
        private val spacing: Int,
        private val left: Int,
        private val top: Int,
        private val right: Int,
        private val bottom: Int
    ) : RecyclerView.ItemDecoration() {

        /**
         * With 3 items, position 0 gets top = firstItemTop and positions 1 and 2 get top = top.
         * Position 2, which is itemCount - 1, gets bottom = firstItemTop, while the others keep
         * bottom. With a single item, position 0 gets firstItemTop both above and below.
         */
        override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
            outRect.left = left
            outRect.right = right
            outRect.bottom = bottom
            outRect.top = top

            if (itemPosition == 0) {
                outRect.top = firstItemTop
            }

            // the last item gets the same outer spacing at the bottom as the first one at the top
            recyclerView?.adapter?.let {
                if (itemPosition == it.itemCount - 1) {
                    outRect.bottom = firstItemTop
                }
            }
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment FreeLocationFragment.
         */
        @JvmStatic
        fun newInstance(): FreeLocationFragment {
            return FreeLocationFragment()
        }
    }
}
