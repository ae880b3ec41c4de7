/*
 * Edits a search filter through a form and sends the edited filter back. onCreate loads the
 * filter, fills the text boxes and the pick fields, then draws the picks. Each chooser dialog or
 * the country picker rewrites one pick field and redraws. Search copies the boxes and fields into
 * the same filter object, then publishes and returns it. The filter changes only on Search, so
 * leaving any other way keeps the caller's copy untouched.
 */
package nortenix.dilf.ui.home.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ybs.countrypicker.CountryPicker
import com.ybs.countrypicker.CountryPickerListener
import kotlinx.android.synthetic.main.activity_search_filter.*
import nortenix.dilf.R
import nortenix.dilf.domain.event.SearchEvent
import nortenix.dilf.domain.model.ChooserItem
import nortenix.dilf.domain.model.FilterModel
import nortenix.dilf.ui.home.profile.RecyclerViewAdapter
import nortenix.dilf.util.Attributes
import nortenix.dilf.util.RxBus

/**
 * Edits the search filter its caller sends as extra "filtermodel" (request code 54). Search hands
 * the filter back both ways the callers read it: an RxBus SearchEvent (CruiseFragment) and
 * RESULT_OK with extra "result" as Gson JSON (WallFragment). Back leaves the caller's filter as it
 * was. The username is left alone: each caller takes it from its own search box.
 */
class SearchFilterActivity : AppCompatActivity() {

    /**
     * Holds the deserialized extra, or a new FilterModel when the extra is missing. Search mutates
     * this object in place, so the event and the result carry the same values.
     */
    private lateinit var filterModel: FilterModel

    /** The picked values, ids joined with ","; written to the filter only on Search. */
    private var country = ""
    private var sexPreferences = ""
    private var iam = ""
    private var iamInto = ""
    private var fetish = ""
    private var bodyHair = ""
    private var ethnicity = ""
    private var relationship = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_filter)

        // A missing extra casts to null, and the Elvis operator then supplies an empty filter.
        filterModel = intent.getSerializableExtra("filtermodel") as FilterModel? ?: FilterModel()

        etMinAge.setText(filterModel.min_age)
        etMaxAge.setText(filterModel.max_age)
        etMinHeight.setText(filterModel.body_height_min)
        etMaxHeight.setText(filterModel.body_height_max)
        etMinWeight.setText(filterModel.body_weight_min)
        etMaxWeight.setText(filterModel.body_weight_max)
        etCity.setText(filterModel.city)
        // Null fields become empty strings, so the later split and join calls never see null. An
        // empty pick shows as blank text because names drops the empty pieces.
        country = filterModel.country ?: ""
        sexPreferences = filterModel.sex_preferences ?: ""
        iam = filterModel.iam ?: ""
        iamInto = filterModel.iaminto ?: ""
        fetish = filterModel.fetish ?: ""
        bodyHair = filterModel.body_hair ?: ""
        ethnicity = filterModel.ethnicity ?: ""
        relationship = filterModel.relationship_status ?: ""
        // This runs only after every pick field is set; otherwise the labels would show the
        // initial empty strings.
        showChoices()

        ivBack.setOnClickListener { finish() }
        tvSearch.setOnClickListener { search() }
        llCountryPicker.setOnClickListener { showSelectCountryDialog() }
        // Each list allows several values: a user matches when he has any of them.
        llPreferencesPicker.setOnClickListener {
            showChooser("Sex preferences", R.array.sex_preferences, sexPreferences) { sexPreferences = it }
        }
        llIAmPicker.setOnClickListener { showChooser("He is", R.array.iam, iam) { iam = it } }
        llIAmIntoPicker.setOnClickListener { showChooser("He is into", R.array.iam, iamInto) { iamInto = it } }
        llFetish.setOnClickListener { showChooser("Fetish", R.array.fetish, fetish) { fetish = it } }
        llBodyHairPicker.setOnClickListener { showChooser("Body hair", R.array.body_hair, bodyHair) { bodyHair = it } }
        llEthnicityPicker.setOnClickListener { showChooser("Ethnicity", R.array.ethnicity, ethnicity) { ethnicity = it } }
        llRelationshipPicker.setOnClickListener {
            showChooser("Relationship", R.array.relationship_status, relationship) { relationship = it }
        }
    }

    private fun search() {
        // An empty box is stored as an empty string, not null. Surrounding spaces are removed, so
        // "  25 " becomes "25".
        filterModel.min_age = etMinAge.text.toString().trim()
        filterModel.max_age = etMaxAge.text.toString().trim()
        filterModel.body_height_min = etMinHeight.text.toString().trim()
        filterModel.body_height_max = etMaxHeight.text.toString().trim()
        filterModel.body_weight_min = etMinWeight.text.toString().trim()
        filterModel.body_weight_max = etMaxWeight.text.toString().trim()
        filterModel.country = country
        filterModel.city = etCity.text.toString().trim()
        filterModel.sex_preferences = sexPreferences
        filterModel.iam = iam
        filterModel.iaminto = iamInto
        filterModel.fetish = fetish
        filterModel.body_hair = bodyHair
        filterModel.ethnicity = ethnicity
        filterModel.relationship_status = relationship

        // The filter is published before setResult and finish. A listener on the bus therefore
        // gets the filter even if the caller never reads the activity result.
        RxBus.publish(SearchEvent(filterModel, true))
        // The JSON holds every field of the filter, including the ones this screen never edits, as
        // loaded from the extra.
        setResult(Activity.RESULT_OK, Intent().putExtra("result", Gson().toJson(filterModel)))
        finish()
    }

    private fun showChoices() {
        tvSelectedCountry.text = country
        // The labels show attribute names separated by ", ", while the fields keep ids separated
        // by ",".
        tvPreferences.text = names(sexPreferences)
        tvIam.text = names(iam)
        tvIamInto.text = names(iamInto)
        tvFetish.text = names(fetish)
        tvBodyHair.text = names(bodyHair)
        tvEthnicity.text = names(ethnicity)
        tvRelationship.text = names(relationship)
    }

    private fun showSelectCountryDialog() {
        val picker = CountryPicker.newInstance("Select Country")
        picker.setListener(object : CountryPickerListener {
            override fun onSelectCountry(name: String, code: String, dialCode: String, flagDrawableResID: Int) {
                // Users hold the country's name, which the backend compares.
                country = name
                // The label is redrawn at once, and the dialog is closed by the code rather than
                // by the library.
                showChoices()
                picker.dismiss()
            }
        })
        picker.show(supportFragmentManager, "COUNTRY_PICKER")
    }

    /**
     * The attribute ids of the array in a chooser list, shown by their names; Done passes the
     * selected ids joined with ",".
     */
    private fun showChooser(title: String, arrayId: Int, values: String, onChosen: (String) -> Unit) {
        // A stored "a,b" gives ["a","b"]. An id in the array is pre-selected only if it equals one
        // of these pieces exactly.
        val chosen = values.split(",")
        // Items follow the order of the string array, not the order of the stored ids.
        val items = resources.getStringArray(arrayId).map { id ->
            ChooserItem(Attributes.getNameWithId(id), id).apply { isSelected = id in chosen }
        }
        // The dialog_chooser layout's root must be a RecyclerView, or this cast throws.
        val rvChooser = layoutInflater.inflate(R.layout.dialog_chooser, null) as RecyclerView
        rvChooser.layoutManager = LinearLayoutManager(this)
        // "nosex" cannot be chosen together with another preference.
        val adapter = RecyclerViewAdapter(items, false, arrayId == R.array.sex_preferences)
        rvChooser.adapter = adapter
        // Done calls onChosen first and then showChoices, so the label shows the newly picked ids.
        // Cancel leaves the field as it was. The joined value follows the adapter's item order;
        // selecting only "b" from [a,b,c] gives "b".
        AlertDialog.Builder(this)
            .setTitle(title)
            .setView(rvChooser)
            .setPositiveButton("Done") { _, _ ->
                onChosen(adapter.items.filter { it.isSelected }.joinToString(",") { it.value })
                showChoices()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Empty pieces are dropped, so "a,,b" shows as "NameA, NameB", using the names from
     * Attributes.
     */
    private fun names(values: String) =
        values.split(",").filter { it.isNotEmpty() }.joinToString(", ") { Attributes.getNameWithId(it) }
}
