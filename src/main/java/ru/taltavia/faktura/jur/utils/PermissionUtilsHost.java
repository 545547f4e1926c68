package ru.taltavia.faktura.jur.utils;

import androidx.fragment.app.Fragment;

/**
 * A page that needs one runtime permission for an action. FileUtils asks for the permission,
 * runs action() once it is granted and shows getDeniedText() when it is refused.
 */
public interface PermissionUtilsHost {

    void action();

    Fragment getFragment();

    String getPermission();

    /**
     * @return string resource explaining why the permission is needed
     */
    int getDeniedText();
}
