/*
 * Takes two separate boolean flags, one for active state and one for visibility.
 */
package com.elbenix.tpsvg;

public interface SvgStateListener {

    void setActive(boolean active);

    void setVisible(boolean visible);

}
