/*
 * Stores a job's fragments in arrival order, using the same saved-count watermark as the exception
 * holder: isNewFragment is true while more fragments exist than the count last passed to
 * saveSeqNum. addOrUpdate adds a fragment only if no stored fragment has the same copy and
 * fragment IDs.
 */
package mod.sys.backup.nbu;

import java.io.Serializable;
import java.util.ArrayList;

public class NBUJobFragments implements Serializable {

    ArrayList fragments;
    int lastNum;

    public NBUJobFragments() {
        fragments = new ArrayList();
        lastNum = 0;
    }

    public void addFragment(NBUFragment fragment) {
        fragments.add(fragment);
    }

    public int getNumberFragments() {
        return fragments.size();
    }

    public NBUFragment getFragment(int nth) {
        return (NBUFragment) fragments.get(nth);
    }

    public int getSeqNum() {
        return lastNum;
    }

    public void saveSeqNum(int lastNum) {
        this.lastNum = lastNum;
    }

    public boolean isNewFragment() {
        return (fragments.size() > lastNum);
    }

    public void dumpJobFragments() {
        for (int i = 0; i < fragments.size(); i++) {
            ((NBUFragment) fragments.get(i)).dumpBackupStats();
        }
    }
    public void printJobFragments() {
        for (int i = 0; i < fragments.size(); i++) {
            ((NBUFragment) fragments.get(i)).printBackupStats();
        }
    }

    /**
     * Returns true when a match exists; the stored fragment is then left unchanged and the
     * argument is not kept. Otherwise it appends the argument and returns false. Example: with
     * copy 1 fragment 2 stored, passing copy 1 fragment 2 returns true, while copy 2 fragment 2
     * returns false and is added.
     */
    public boolean addOrUpdate(NBUFragment currentFragment) {
        boolean fragmentFound = false;
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                NBUFragment fragment = (NBUFragment) fragments.get(i);
                if (fragment != null) {
                    if (currentFragment.getCopyID().equals(fragment.getCopyID())) {
                        if (currentFragment.getFragmentID().equals(fragment.getFragmentID())) {
                            fragmentFound = true;
                            break;
                        }
                    }
                }
            }
        }
        if (!fragmentFound) {
            addFragment(currentFragment);
        }
        return fragmentFound;
    }
}
