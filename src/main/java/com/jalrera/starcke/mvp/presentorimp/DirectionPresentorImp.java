/*
 * Relays the map route button to DirectionIntractorImp and reports the outcome to DirectionView. A
 * click shows the progress dialog and passes the location, the meeting id, the mot, the client
 * name, the mock-location flag and motId. The listener has four callbacks, for starting or ending
 * a route, each with success and failure, and every one dismisses the dialog first.
 * getTheButtontext fetches the button's label without a dialog, and onStopMvpPresentor forwards to
 * the intractor.
 */
package com.jalrera.starcke.mvp.presentorimp;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.jalrera.starcke.mvp.intractor.DirectionIntractor;
import com.jalrera.starcke.mvp.intractorimp.DirectionIntractorImp;
import com.jalrera.starcke.mvp.presentor.DirectionPresentor;
import com.jalrera.starcke.mvp.views.DirectionView;

/**
 * The intractor decides start or end from the stored route. End-route success passes the
 * already-ended text unchanged, since the screens compare it.
 */
public class DirectionPresentorImp implements DirectionPresentor {

    private final DirectionView directionView;
    private final DirectionIntractor directionIntractor = new DirectionIntractorImp();

    public DirectionPresentorImp(DirectionView directionView) {
        this.directionView = directionView;
    }

    @Override
    public void OnMapButtonClickHappened(Context context, LatLng latLng, String meetingId, String mot,
                                         String clientName, boolean isMockLocEnabled, int motId) {
        directionView.showProgressDialog();
        // The listener sits between meetingId and the remaining arguments, so the argument order
        // here has to follow the intractor's signature.
        directionIntractor.OnRouteButtonClick(context, latLng, meetingId, new DirectionIntractor.OnRouteButtonClickResponse() {
            @Override
            public void OnRouteButtonStartRouteSuccess(String message) {
                directionView.dismissProgressDialog();
                directionView.performStartRoute(message);
            }

            @Override
            public void OnRouteButtonStartRouteFail(String message, String alert, boolean isToast) {
                directionView.dismissProgressDialog();
                directionView.performStartRouteFail(message, alert, isToast);
            }

            @Override
            public void OnRouteButtonEndRouteSuccess(String message) {
                directionView.dismissProgressDialog();
                directionView.performEndRoute(message);
            }

            @Override
            public void OnRouteButtonEndRouteFail(String message, String alert, boolean isToast) {
                // The end-route failure passes message, alert and isToast unchanged, like the
                // start-route failure above.
                directionView.dismissProgressDialog();
                directionView.performEndRouteFail(message, alert, isToast);
            }
        }, mot, clientName, isMockLocEnabled, motId);
    }

    @Override
    public void getTheButtontext(Context context) {
        // No progress dialog and only a success callback, so nothing reaches the view unless the
        // text loads.
        directionIntractor.getTheButtonText(context, new DirectionIntractor.ButtonTextLodeLisner() {
            @Override
            public void OnButtontextLodeSuccess(String buttonText) {
                directionView.setTheButtonText(buttonText);
            }
        });
    }

    @Override
    public void onStopMvpPresentor() {
        // Only the intractor is stopped; the presenter itself holds nothing to release.
        directionIntractor.onStopMvpIntractor();
    }
}
