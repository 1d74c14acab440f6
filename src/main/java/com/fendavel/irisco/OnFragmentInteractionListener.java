package com.fendavel.irisco;

/**
 * How a fragment tells its activity what happened ("multi_panel_interaction" and the like).
 */
public interface OnFragmentInteractionListener {

    void onFragmentInteraction(String action);
}
