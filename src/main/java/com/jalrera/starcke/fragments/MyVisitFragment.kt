/*
 * A bottom sheet that records a "My Visit" entry from a chosen mode of travel and a remark. Its
 * arguments supply the travel modes, the client coordinates, the current address and a
 * mock-location flag. The spinner shows a placeholder row followed by the travel modes, and
 * TempModeOfTravelDataModels keeps the same order, so a spinner position picks the matching model.
 * On save, the inputs are checked and an OfflineDirectVisitModel goes to DirectVisitPresentorImp.
 * The presenter answers through the DirectVisitView callbacks: they switch the progress bar, show
 * dialogs, and on success store the client location as the last submitted address.
 */
package com.jalrera.starcke.fragments

import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalrera.starcke.R
import com.jalrera.starcke.customwidgits.LabelledSpinner
import com.jalrera.starcke.model.ModeOfTravelDataModel
import com.jalrera.starcke.model.dbModels.OfflineDirectVisitModel
import com.jalrera.starcke.mvp.presentor.DirectVisitPresentor
import com.jalrera.starcke.mvp.presentorimp.DirectVisitPresentorImp
import com.jalrera.starcke.mvp.views.DirectVisitView
import com.jalrera.starcke.utils.CommonFunc
import com.jalrera.starcke.utils.PreferenceUtils

import java.util.ArrayList

class MyVisitFragment : BottomSheetDialogFragment(), DirectVisitView {

    /**
     * Root view set in onCreateView. Every later lookup dereferences it with `!!`, so the click
     * handlers and presenter callbacks assume the view has been created.
     */
    internal var viewFragMyvisit: View? = null

    /**
     * Index 0 is the placeholder, and index i matches spinner position i. For example, with two
     * modes in the arguments the list holds three entries, and spinner position 2 resolves to the
     * second mode's motId.
     */
    private val TempModeOfTravelDataModels = ArrayList<ModeOfTravelDataModel>()

    private var directVisitPresentor: DirectVisitPresentor? = null

    /**
     * The arguments must contain the "ModeOfTravelData" list and a "CurrentVisitAddress" string.
     * Both are read with `!!` below.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewFragMyvisit = inflater.inflate(R.layout.fragment_my_visit_bottomsheet, container, false)
        directVisitPresentor = DirectVisitPresentorImp(this)
        if (arguments!!.getParcelableArrayList<ModeOfTravelDataModel>("ModeOfTravelData") == null) {
            onDestroyView()
        }
        val ModeOfTravelDataModels = arguments!!.getParcelableArrayList<ModeOfTravelDataModel>("ModeOfTravelData")

        // Clearing first keeps a recreated view from piling up duplicate rows after an earlier
        // run.
        TempModeOfTravelDataModels.clear()
        TempModeOfTravelDataModels.add(ModeOfTravelDataModel("Select mode of travel"))
        // Travel modes are copied in their argument order after the placeholder, which keeps
        // positions aligned with the spinner labels built next.
        for (i in 0 until ModeOfTravelDataModels!!.size) {
            TempModeOfTravelDataModels.add(ModeOfTravelDataModels[i])
        }
        val MOTArray = arrayOfNulls<String>(TempModeOfTravelDataModels.size)
        for (i in TempModeOfTravelDataModels.indices) {
            MOTArray[i] = TempModeOfTravelDataModels[i].modeOfTravel
        }
        viewFragMyvisit!!.findViewById<LabelledSpinner>(R.id.fragment_my_visit_travel_by_spinner_id).setBackgroundColor(Color.WHITE)
        viewFragMyvisit!!.findViewById<LabelledSpinner>(R.id.fragment_my_visit_travel_by_spinner_id).setItemsArray(MOTArray)
        viewFragMyvisit!!.findViewById<LabelledSpinner>(R.id.fragment_my_visit_travel_by_spinner_id).setDefaultErrorEnabled(false)

        val htmlText = "<font color='#000000'><b>Current Address :</b></font> " + arguments!!.getString("CurrentVisitAddress")!!

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // set the current address text view from the HTML text
            viewFragMyvisit!!.findViewById<AppCompatTextView>(R.id.fragment_my_visit_current_address_textview_id).setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY))
        } else {
            // below the N version (24)  we have to use a different procedure
            viewFragMyvisit!!.findViewById<AppCompatTextView>(R.id.fragment_my_visit_current_address_textview_id).setText("Current Address :" + arguments!!.getString("CurrentVisitAddress")!!)
        }

        viewFragMyvisit!!.findViewById<View>(R.id.fragment_my_visit_dialog_button_id).setOnClickListener { onSaveClicked(this@MyVisitFragment, it) }

        viewFragMyvisit!!.findViewById<View>(R.id.fragment_my_visit_back_button_id).setOnClickListener { onCloseClicked(this@MyVisitFragment, it) }
        return viewFragMyvisit
    }

    companion object {

        /**
         * Checks run in order: the placeholder still being selected comes first, then an empty
         * remark. A remark of only spaces, such as " ", has length 1 and passes. Exceptions from
         * saving are printed and the sheet stays open.
         */
        @JvmStatic fun onSaveClicked(fragment: MyVisitFragment, view: View?) {
            if (fragment.viewFragMyvisit!!.findViewById<LabelledSpinner>(R.id.fragment_my_visit_travel_by_spinner_id).spinner.selectedItemPosition == 0) {
                Toast.makeText(fragment.activity, "Please select mode of travel", Toast.LENGTH_SHORT).show()
            } else if (fragment.viewFragMyvisit!!.findViewById<AppCompatEditText>(R.id.fragment_my_visit_editetxt_id).text!!.toString().length != 0) {
                val mot: String = fragment.viewFragMyvisit!!.findViewById<LabelledSpinner>(R.id.fragment_my_visit_travel_by_spinner_id).spinner.selectedItem.toString()
                // Only valid because the spinner labels were built from TempModeOfTravelDataModels
                // in the same order.
                val motId = fragment.TempModeOfTravelDataModels[fragment.viewFragMyvisit!!.findViewById<LabelledSpinner>(R.id.fragment_my_visit_travel_by_spinner_id).spinner.selectedItemPosition].motId.toString()
                try {
                    fragment.saveMyVisit(fragment.viewFragMyvisit!!.findViewById<AppCompatEditText>(R.id.fragment_my_visit_editetxt_id).text!!.toString(), mot, motId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                Toast.makeText(fragment.activity, "Please enter the remark", Toast.LENGTH_SHORT).show()
            }
        }

        @JvmStatic fun onCloseClicked(fragment: MyVisitFragment, view: View?) {
            fragment.dismiss()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * A visit can be saved only if a last submitted address is stored. The visit starts at that
     * address and ends at the client location from the arguments. Because a successful save then
     * stores the client location as the new last address, consecutive visits chain together. With
     * nothing stored, a dialog asks the user to check in instead.
     */
    fun saveMyVisit(remark: String, mot: String, motId: String) {
        val lastSubmitedModel = PreferenceUtils.getThelastSubmitedAddress(activity!!)
        if (lastSubmitedModel != null) {
            val model = OfflineDirectVisitModel()
            model.attachment = ""
            // Client and end fields both take the client coordinates and address, so the visit's
            // end point and client location are always equal.
            model.clientLat = arguments!!.getString("ClientLatitude")
            model.clientLng = arguments!!.getString("ClientLongitude")
            model.clientLocation = arguments!!.getString("CurrentVisitAddress")
            model.endLatitude = arguments!!.getString("ClientLatitude")
            model.endLocation = arguments!!.getString("CurrentVisitAddress")
            model.endLongitude = arguments!!.getString("ClientLongitude")
            model.followupDateRefNo = ""
            model.followUpTime = ""
            model.userId = PreferenceUtils.getUserIdFromThePreference(activity!!)
            // Fixed values mark this as a self-entered visit: status Completed, name "My Visit",
            // phone and client id "NA", purpose "0", and empty attachment and follow-up fields.
            model.status = "Completed"
            model.fullName = "My Visit"
            model.phone = "NA"
            model.remarks = remark
            model.isMockLocation = arguments!!.getString("MockLocation")
            model.clientId = "NA"
            model.modeOfTravel = mot
            model.location = lastSubmitedModel.lastSubmitedAddress
            model.latitude = lastSubmitedModel.lastSubmitedAddressLat
            model.longitude = lastSubmitedModel.lastSubmitedAddressLng
            model.motID = motId
            model.purposeID = "0"
            // The current system timestamp is used as the meeting reference, converted to a string
            // by prefixing "".
            model.meetingDateRefNo = "" + CommonFunc.getCurrentSystemTimeStamp()
            directVisitPresentor!!.reqToSaveDirectVisit(model, activity, activity as AppCompatActivity?, viewFragMyvisit!!.findViewById(R.id.fragment_my_visit_top_linear_layout_id))
        } else {
            CommonFunc.commonDialog(activity, getString(R.string.alert), "Please check-in and continue", false, activity as AppCompatActivity?, viewFragMyvisit!!.findViewById(R.id.fragment_my_visit_top_linear_layout_id))
        }


    }

    /**
     * Hiding the save button while the request runs stops a second tap from sending another save.
     * dismissProgressDialog brings the button back.
     */
    override fun showProgressDialog() {
        viewFragMyvisit!!.findViewById<AppCompatTextView>(R.id.fragment_my_visit_dialog_button_id).visibility = View.GONE
        viewFragMyvisit!!.findViewById<ProgressBar>(R.id.fragment_my_visit_progress_bar_id).visibility = View.VISIBLE
    }

    override fun dismissProgressDialog() {
        viewFragMyvisit!!.findViewById<AppCompatTextView>(R.id.fragment_my_visit_dialog_button_id).visibility = View.VISIBLE
        viewFragMyvisit!!.findViewById<ProgressBar>(R.id.fragment_my_visit_progress_bar_id).visibility = View.GONE
    }

    /**
     * The client location is stored as the last submitted address, the start point for the next
     * visit. Only if that store reports success are the toast and dialog shown and the sheet
     * dismissed. Otherwise the sheet stays open and shows nothing.
     */
    override fun afterDirectVisitSaveSuccess(message: String) {
        val endLat = arguments!!.getString("ClientLatitude")
        val endLng = arguments!!.getString("ClientLongitude")
        val endAddress = arguments!!.getString("CurrentVisitAddress")

        val isAdded = PreferenceUtils.addLastSubmitedAddress(endLat, endLng, endAddress, activity !!)
        if (isAdded) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()

            val title = getString(R.string.alert)
            CommonFunc.commonDialog(
                activity,
                title,
                message,
                false,
                activity as AppCompatActivity?,
                viewFragMyvisit!!.findViewById(R.id.fragment_my_visit_top_linear_layout_id)
            )
            dismiss()
        }
    }

    /**
     * The presenter's title, message and internet-error flag are passed straight to the dialog.
     * The sheet stays open, so the user can try saving again.
     */
    override fun afterDirectVisitSaveFail(message: String, dialogTitle: String, isInternetError: Boolean) {
        CommonFunc.commonDialog(
            activity,
            dialogTitle,
            message,
            isInternetError,
            activity as AppCompatActivity?,
            viewFragMyvisit!!.findViewById(R.id.fragment_my_visit_top_linear_layout_id)
        )
    }

    /**
     * Required by DirectVisitView. This sheet never adds clients, so both client callbacks do
     * nothing.
     */
    override fun afterAddingNewClientSuccess(message: String) {

    }

    override fun afterAddingNewClientFail(message: String, dialogTitle: String, isInternetError: Boolean) {

    }

    override fun onDestroyView() {

        super.onDestroyView()
    }
}
