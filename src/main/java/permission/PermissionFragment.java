package permission;

import androidx.fragment.app.Fragment;

/**
 * Base for fragments that receive permission results; subclasses override onPermissionResult,
 * which is empty here.
 */
public class PermissionFragment extends Fragment {

    /**
     * Receives the result of a permission request. Does nothing by default.
     */
    public void onPermissionResult(int requestCode,
                                   String[] permissions, int[] grantResults) {
    }
}
