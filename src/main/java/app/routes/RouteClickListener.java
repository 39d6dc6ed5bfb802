/*
 * Receives taps on parent route rows that have no child.
 */
package app.routes;

import app.model.ExpandableRoute;

interface RouteClickListener{
    void onItemClick(ExpandableRoute route, int position);
}
