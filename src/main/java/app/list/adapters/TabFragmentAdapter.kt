/*
 * Serves a fixed list of fragments to a pager, with each page's title taken from the same index in
 * titles. titles must be at least as long as fragments, because the page count comes from
 * fragments alone.
 */
package app.list.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class TabFragmentAdapter(
        private val fragments: List<Fragment>,
        private val titles: List<String>,
        fm: FragmentManager
) : FragmentStatePagerAdapter(fm) {
    override fun getCount(): Int {
        return fragments.size
    }
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }
    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}
