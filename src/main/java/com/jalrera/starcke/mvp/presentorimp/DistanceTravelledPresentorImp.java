/*
 * Connects the distance screen to its interactor for one request type: fetching the distance
 * travelled and time taken from the current position. getTheDistanceTravelledAndTimetaken shows
 * the progress dialog and hands the address and position to the interactor. Whichever callback
 * fires then dismisses the dialog and passes the result or the error on to the view. The view and
 * interactor are fixed when the presenter is built and serve every request. onStopMvpPresentor
 * forwards the screen's stop to that same interactor.
 */
package com.jalrera.starcke.mvp.presentorimp;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.jalrera.starcke.mvp.intractor.DistanceTravelledIntractor;
import com.jalrera.starcke.mvp.intractorimp.DistanceTravelledIntractorImp;
import com.jalrera.starcke.mvp.presentor.DistanceTravelledPresentor;
import com.jalrera.starcke.mvp.views.DistanceTravelledView;

public class DistanceTravelledPresentorImp implements DistanceTravelledPresentor {

    private final DistanceTravelledView distanceTravelledView;
    /**
     * Built together with the presenter, so every request and the stop call go to this one
     * interactor instance.
     */
    private final DistanceTravelledIntractor distanceTravelledIntractor = new DistanceTravelledIntractorImp();

    public DistanceTravelledPresentorImp(DistanceTravelledView distanceTravelledView) {
        this.distanceTravelledView = distanceTravelledView;
    }

    @Override
    public void getTheDistanceTravelledAndTimetaken(Context context, String currentAddress, LatLng currentLatLng,
                                                    AppCompatActivity activity, View view) {
        // The dialog goes up before the request starts and each callback takes it down, so one
        // show is paired with exactly one dismiss per request.
        distanceTravelledView.showProgressDialog();
        // The interactor takes the context, then the listener, then the address and LatLng;
        // activity and view are not forwarded.
        distanceTravelledIntractor.getDistanceTravelledAndTimeTakenFromTheServer(context,
                new DistanceTravelledIntractor.OnDistanceTravelledDownlodeLisner() {
                    @Override
                    public void OnDistanceTravelledDownlodeSuccess(String timeTaken, String distanceTravelled) {
                        distanceTravelledView.dismissProgressDialog();
                        // The view takes the time first, then the distance.
                        distanceTravelledView.afterDistanceTravelledDownlodeSuccess(timeTaken, distanceTravelled);
                    }

                    @Override
                    public void OnDistanceTravelledDownlodeFail(String message, String alert, boolean isToast) {
                        distanceTravelledView.dismissProgressDialog();
                        distanceTravelledView.afterDistanceTravelledDownlodeFail(message, alert, isToast);
                    }
                }, currentAddress, currentLatLng);
    }

    @Override
    public void onStopMvpPresentor() {
        // Only the interactor is told to stop; the progress dialog is left as it is.
        distanceTravelledIntractor.onStopMvpIntractor();
    }
}
