/*
 * Binds a list of card field definitions to input rows in a RecyclerView, filling each row from
 * the field's own value, a source lookup or values saved earlier, depending on preview, edit or
 * create mode. User edits flow back through text watchers into the shared CropViewModel store,
 * keyed by field key, and restoreFieldValue copies that store back into a row after each default
 * value is written, so stored input replaces defaults. Date fields show three part inputs ordered
 * by the system locale; watchers on them move focus and rebuild a readable date in the main input,
 * and a date picker dialog reports back through onDateSet to the row recorded in selectedIndex.
 * Per-position arrays remember the views last bound at each position so that getEditTexts,
 * showApiErrors and onDateSet can reach them after binding. A map of watchers per EditText lets
 * each rebind detach the previous row's watchers before adding new ones.
 */
package app.adapters;

import com.dorbedex.dorbedex.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valvaren.model.IssueCardResponse;
import com.telsanor.model.submodel.CardFields;
import com.telsanor.model.submodel.FieldDisplayInfo;
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo;
import com.utilities.DateFormats;
import com.utilities.DatePickerSpinnerDialog;
import com.utilities.SourceKeyValue;
import com.utilities.Utils;
import com.utilities.UtilsNew;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import timber.log.Timber;

import app.ui.CardCreateFragment;

import app.viewmodel.CropViewModel;

/**
 * Raw-typed adapter: fields holds CardFields and the helper lists hold views, so every read is
 * cast. It is its own date picker listener, which is why showDatePicker passes this and onDateSet
 * works from shared state rather than a per-row callback.
 */
public class CardCreateFieldAdapter extends RecyclerView.Adapter implements DatePickerDialog.OnDateSetListener {

    /**
     * Must be an Activity whenever a date picker can open, because showDatePicker casts it.
     */
    private final Context context;
    /**
     * When true, bindField takes the preview branch, which reads the field's own value and looks
     * up sources only for the profile:user and external:deeplink kinds.
     */
    private final boolean isPreview;
    /**
     * Holds CardFields; its size at construction fixes the length of editTextArray, errorViews and
     * dateFieldParts.
     */
    private final ArrayList fields;
    /**
     * Adapter-wide switch: sets the starting focusability of each main input and must also be
     * true, together with the field's own flag, for a click to open the date picker.
     */
    private final boolean editable;
    /**
     * Read only when isPreview is false; picks the edit branch, which resolves external:deeplink
     * sources with a separate lookup.
     */
    private final boolean isEditMode;
    /**
     * Per position, the day, month and year inputs of a date row in that fixed order, or an empty
     * list for other rows; null for positions not yet bound.
     */
    private final ArrayList[] dateFieldParts;
    /**
     * Gains one entry on every bind, rebinds included; only its size is read, in
     * onFieldEditorAction.
     */
    private final ArrayList editTextList = new ArrayList<>();
    /**
     * Gains the row's label view on every bind; handed out by getLabelViews.
     */
    private final ArrayList labelViews = new ArrayList<>();
    /**
     * The last watcher this adapter added to each EditText, so removeTextWatcher can detach it
     * when a holder is reused for another row.
     */
    private final Map<EditText, TextWatcher> textWatchers = new HashMap<>();
    /**
     * Keeps four maps keyed by field key: the whole input value and the day, month and year parts;
     * the watchers write them and restoreFieldValue reads them.
     */
    private final CropViewModel fieldValueStore;
    /**
     * Position to the main input last bound there; onDateSet writes the picked date into it and
     * showApiErrors maps inputs back to positions through it.
     */
    private final EditText[] editTextArray;
    /**
     * Set only by the nine-argument constructor and null otherwise; bindField writes them into the
     * rows keyed authstring-1 and customer-ref when non-empty.
     */
    private String authString, customerRef;
    /**
     * Position to saved text, applied late in bindField so it replaces what earlier steps wrote;
     * null until setSavedValues is called.
     */
    private SparseArray savedValues;
    /**
     * Position of the row whose date picker was opened last; onDateSet reads it because the picker
     * callback carries no row.
     */
    private int selectedIndex = 0;
    /**
     * Position to that row's clearView, which serves as its error message: showApiErrors fills it
     * and onFieldClick empties it.
     */
    private final TextView[] errorViews;
    /**
     * Empty until the first date row is laid out, then fixed to that row's lowercased hint, e.g. "
     * (dd/mm/yyyy)"; the part watchers trim it and switch on it to pick the focus order.
     */
    private String dateFormatPattern;
    /**
     * Three entries from DateFormats for the system locale; index 0, 1 and 2 choose which part
     * goes first, second and third.
     */
    private String[] dateFormatSequence;
    /**
     * Picks the localized resources used to replace a few known labels.
     */
    private final String languageCode;
    /**
     * Counts binds of rows whose key is null, thumb or logo; it is never reset after construction,
     * so rebinding such a row counts it again.
     */
    private int hiddenCount;

    // constructor
    public CardCreateFieldAdapter(Context context, Boolean editable, ArrayList fields, boolean isPreview, boolean isEditMode, String languageCode, CropViewModel fieldValueStore) {
        // Same setup as the nine-argument constructor except that authString and customerRef stay
        // null.
        dateFormatPattern = "";
        hiddenCount = 0;
        this.context = context;
        this.languageCode = languageCode;
        // Unboxes the Boolean, so a null argument throws a NullPointerException here.
        this.editable = editable;
        this.fields = fields;
        this.isPreview = isPreview;
        this.isEditMode = isEditMode;
        // The arrays are sized once from the list; positions are used directly as indexes into
        // them.
        editTextArray = new EditText[fields.size()];
        errorViews = new TextView[fields.size()];
        dateFieldParts = new ArrayList[fields.size()];
        // Read from the system configuration, so the part order follows the device locale, not
        // languageCode.
        dateFormatSequence = DateFormats.getDateFormatSequence(Resources.getSystem().getConfiguration().locale); // Default format
        this.fieldValueStore = fieldValueStore;

    }

    /**
     * Shifts an instant by the default zone's offset at that instant so that fields read in UTC
     * show the local wall-clock date. Example at UTC+05:30: local midnight on 10 March is 18:30
     * UTC on 9 March; adding 19,800,000 ms gives 00:00 UTC on 10 March, so setDateOnEditText shows
     * day 10.
     */
    public static long adjustForTimeZone(long millis) {
        // Get default timezone
        TimeZone timeZone = TimeZone.getDefault();

        // Get offset for the given time
        int offset = timeZone.getOffset(millis);

        // Return adjusted time
        return millis + offset;
    }

    /**
     * Also takes the values written into the authstring-1 and customer-ref rows; editable is a
     * primitive here, so it cannot be null.
     */
    public CardCreateFieldAdapter(Context context, boolean editable, ArrayList fields, boolean isPreview, boolean isEditMode, String languageCode, String authString, String customerRef, CropViewModel fieldValueStore) {
        dateFormatPattern = "";
        hiddenCount = 0;
        this.context = context;
        this.languageCode = languageCode;
        this.editable = editable;
        this.fields = fields;
        this.isPreview = isPreview;
        this.isEditMode = isEditMode;
        this.authString = authString;
        this.customerRef = customerRef;
        editTextArray = new EditText[fields.size()];
        errorViews = new TextView[fields.size()];
        dateFieldParts = new ArrayList[fields.size()];
        dateFormatSequence = DateFormats.getDateFormatSequence(Resources.getSystem().getConfiguration().locale); // Default format
        this.fieldValueStore = fieldValueStore;
    }

    @NonNull
    @Override
    public CardFieldViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_card_field, parent, false);
        return new CardFieldViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only CardFieldViewHolder.
        bindField((CardFieldViewHolder) holder, position);
    }

    /**
     * Handles an IME action on a row's main input. Returns false so the action is not consumed and
     * the default handling still runs.
     */
    private boolean onFieldEditorAction(int position, CardFieldViewHolder holder, TextView v, int actionId, KeyEvent event) {
        // Hides the keyboard when hiddenCount is neither 1 nor 2, or when the row is the last
        // entry of editTextList with one hidden row, or the second to last with two. Example:
        // hiddenCount 1 and 5 recorded inputs means only position 4 hides it.
        if ((hiddenCount == 1 && position == editTextList.size() - 1) || (hiddenCount == 2 && position == editTextList.size() - 2) || (hiddenCount != 1 && hiddenCount != 2)) {

            Utils.hideSoftKeyboard(context);
        }
        // Date rows never keep the keyboard; an editable one clears its error text and opens the
        // picker. Unlike onFieldClick, the adapter-wide editable flag is not checked here.
        if (((CardFields) fields.get(position)).getFieldType() != null) {
            if (((CardFields) fields.get(position)).getFieldType().equalsIgnoreCase("date and time") || ((CardFields) fields.get(position)).getFieldType().equalsIgnoreCase("date")) {
                Utils.hideSoftKeyboard(context);
                if (((CardFields) fields.get(position)).getFieldEditable()) {
                    holder.clearView.setText("");
                    holder.clearView.setVisibility(View.GONE);
                    showDatePicker(((CardFields) fields.get(position)).getFieldLabel());
                    selectedIndex = position;
                }
            }
        }
        // Read-only fields drop the keyboard whatever their type.
        if (!((CardFields) fields.get(position)).getFieldEditable()) {
            Utils.hideSoftKeyboard(context);
        }
        return false;
    }

    /**
     * Any click on a row's main input first clears that row's error message; for date rows it then
     * opens the picker, but only when both the field and the adapter are editable.
     */
    private void onFieldClick(int position, CardFieldViewHolder holder, View v) {
        errorViews[position].setText("");
        errorViews[position].setVisibility(View.GONE);

        if (((CardFields) fields.get(position)).getFieldType() != null) {
            if (((CardFields) fields.get(position)).getFieldType().equalsIgnoreCase("date and time") || ((CardFields) fields.get(position)).getFieldType().equalsIgnoreCase("date")) {
                Utils.hideSoftKeyboard(context);

                if (((CardFields) fields.get(position)).getFieldEditable() && editable) {
                    holder.clearView.setText("");
                    holder.clearView.setVisibility(View.GONE);
                    showDatePicker(((CardFields) fields.get(position)).getFieldLabel());
                    selectedIndex = position;
                }
            }
        }
    }

    /**
     * Copies stored user input for the field's key back into the row; views whose key has no
     * stored value keep their text. bindField calls it right after each default setText, so stored
     * input replaces the default. Setting the part inputs fires their date watchers when these are
     * attached, which rebuild the main input and write the parts back to the store.
     */
    private void restoreFieldValue(CardFieldViewHolder holder, CardFields field) {
        String tag = field.getFieldKey();
        Timber.tag(CardCreateFragment.TAG).d("restoreFieldValue: tag = %s", tag);
        Timber.tag(CardCreateFragment.TAG).d("restoreFieldValue: fieldValues = %s", fieldValueStore.getFieldValues());
        if (fieldValueStore.getFieldValues().containsKey(tag)) {
            holder.inputField.setText(fieldValueStore.getFieldValues().get(tag)); // Restore the input value
        }

        // Restore the date part values
        if (fieldValueStore.getDayValues().containsKey(tag)) {
            holder.dayInput.setText(fieldValueStore.getDayValues().get(tag)); // Restore the input value
            Timber.tag(CardCreateFragment.TAG).d("restoreFieldValue: etDD = %s", fieldValueStore.getDayValues().get(tag));
        }
        if (fieldValueStore.getMonthValues().containsKey(tag)) {
            holder.monthInput.setText(fieldValueStore.getMonthValues().get(tag)); // Restore the input value
            Timber.tag(CardCreateFragment.TAG).d("restoreFieldValue: etMM = %s", fieldValueStore.getMonthValues().get(tag));
        }
        if (fieldValueStore.getYearValues().containsKey(tag)) {
            holder.yearInput.setText(fieldValueStore.getYearValues().get(tag)); // Restore the input value
            Timber.tag(CardCreateFragment.TAG).d("restoreFieldValue: etYYYY = %s", fieldValueStore.getYearValues().get(tag));
        }
    }

    /**
     * Attaches one watcher to a date part; the three parts of a row share the same logic and the
     * position captured at bind time.
     */
    private void addDateFieldWatcher(EditText editText, CardFieldViewHolder holder, int position) {
        TextWatcher watcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @SuppressLint("SetTextI18n")
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every change to any of the three parts and rebuilds the readable date in
                // the main input from all three.
                String dd = holder.dayInput.getText().toString();
                String mm = holder.monthInput.getText().toString();
                String yyyy = holder.yearInput.getText().toString();
                DateFormatSymbols dfs = new DateFormatSymbols();
                String[] months = dfs.getShortMonths();
                // Example: dd "05", mm "03", yyyy "2024" picks months[2], the default locale's
                // short name for March, so an English device shows "Mar 05, 2024". A month that is
                // empty or outside 1 to 12 gives "00/00/0000" instead.
                if (!mm.isEmpty() && Integer.parseInt(mm) <= 12 && Integer.parseInt(mm) > 0) {
                    String mmmm = months[Integer.parseInt(mm) - 1];
                    holder.inputField.setText(mmmm + " " + dd + ", " + yyyy);
                } else {
                    holder.inputField.setText("00/00/0000");
                }
                // All three empty overrides the placeholder, so a fully cleared date leaves the
                // main input empty.
                if (dd.isEmpty() && mm.isEmpty() && yyyy.isEmpty()) {
                    holder.inputField.setText("");
                }
            }

            public void afterTextChanged(Editable editable) {
                try {
                    // Saves all three parts on each change, not only the edited one, so the store
                    // holds a matching set for the key.
                    String tag = ((CardFields) fields.get(position)).getFieldKey();
                    fieldValueStore.getDayValues().put(tag, holder.dayInput.getText().toString());
                    fieldValueStore.getMonthValues().put(tag, holder.monthInput.getText().toString());
                    fieldValueStore.getYearValues().put(tag, holder.yearInput.getText().toString());
                    // ddLength holds the month input's length and mmLength the day input's; the
                    // cases below are written against those meanings.
                    int ddLength = holder.monthInput.getText().length();
                    int mmLength = holder.dayInput.getText().length();
                    int yyyyLength = holder.yearInput.getText().length();

                    // The pattern is trimmed, so " (dd/mm/yyyy)" matches "(dd/mm/yyyy)". While no
                    // date row has been laid out it is empty and the default order applies.
                    switch ((dateFormatPattern != null) ? dateFormatPattern.trim() : "") {
                        // Day, month, year: a full day moves to month, a full month moves to year,
                        // and emptying month or year steps back one part.
                        case "(dd/mm/yyyy)":
                            if (holder.dayInput.hasFocus() && mmLength == 2) {
                                holder.monthInput.requestFocus();
                            } else if (holder.monthInput.hasFocus() && ddLength == 2) {
                                holder.yearInput.requestFocus();
                            } else if (holder.monthInput.hasFocus() && ddLength == 0) {
                                holder.dayInput.requestFocus();
                            } else if (holder.yearInput.hasFocus() && yyyyLength == 0) {
                                holder.monthInput.requestFocus();
                            }
                            break;
                        // Year, day, month: four year digits move to day, two day digits move to
                        // month, an empty day goes back to year and an empty month back to day.
                        case "(yyyy/dd/mm)":
                            if (holder.yearInput.hasFocus() && yyyyLength == 4) {
                                holder.dayInput.requestFocus();
                            } else if (holder.dayInput.hasFocus() && mmLength == 2) {
                                holder.monthInput.requestFocus();
                            } else if (holder.dayInput.hasFocus() && mmLength == 0) {
                                holder.yearInput.requestFocus();
                            } else if (holder.monthInput.hasFocus() && ddLength == 0) {
                                holder.dayInput.requestFocus();
                            }
                            break;
                        // Year, month, day: four year digits move to month, two month digits move
                        // to day, an empty month goes back to year and an empty day back to month.
                        case "(yyyy/mm/dd)":
                            if (holder.yearInput.hasFocus() && yyyyLength == 4) {
                                holder.monthInput.requestFocus();
                            } else if (holder.monthInput.hasFocus() && ddLength == 2) {
                                holder.dayInput.requestFocus();
                            } else if (holder.monthInput.hasFocus() && ddLength == 0) {
                                holder.yearInput.requestFocus();
                            } else if (holder.dayInput.hasFocus() && mmLength == 0) {
                                holder.monthInput.requestFocus();
                            }
                            break;
                        // Month, day, year and any other pattern: two month digits move to day,
                        // two day digits move to year, an empty day goes back to month and an
                        // empty year back to day.
                        default:

                            // mm/dd/yyyy or default
                            if (holder.monthInput.hasFocus() && ddLength == 2) {
                                holder.dayInput.requestFocus();
                            } else if (holder.dayInput.hasFocus() && mmLength == 2) {
                                holder.yearInput.requestFocus();
                            } else if (holder.dayInput.hasFocus() && mmLength == 0) {
                                holder.monthInput.requestFocus();
                            } else if (holder.yearInput.hasFocus() && yyyyLength == 0) {
                                holder.dayInput.requestFocus();
                            }
                            break;
                    }
                } catch (Exception e) {
                    // Any failure in saving or moving focus, such as no field at the position, is
                    // only logged.
                    Timber.e(e);
                }
            }
        };
        editText.addTextChangedListener(watcher);
        // Recorded so the next bind of this holder can remove it.
        textWatchers.put(editText, watcher);
    }

    /**
     * Lays out a row as either the single input or the three date parts. It can run more than once
     * per bind, so it rebuilds the date container from scratch each time.
     */
    private void configureFieldLayout(CardFieldViewHolder holder, int position) {
        String fieldLabel = ((CardFields) fields.get(position)).getFieldLabel();
        String fieldType = ((CardFields) fields.get(position)).getFieldType();

        if (fieldType != null && ((CardFields) fields.get(position)).getFieldType() != null && (((CardFields) fields.get(position)).getFieldType().equalsIgnoreCase("date and time") || ((CardFields) fields.get(position)).getFieldType().equalsIgnoreCase("date"))) {
            holder.inputField.setVisibility(View.GONE);
            holder.dateContainer.setVisibility(View.VISIBLE);
            // The parts already sit in the container; removing all children first lets addView
            // attach them again in locale order, since addView refuses a view that still has a
            // parent.
            holder.dateContainer.removeAllViews();

            ArrayList dateParts = new ArrayList<>();
            String dateFormatHintText = " (";
            // Each slot of dateFormatSequence adds the matching part and its hint text; a slot
            // matching none adds nothing, but its separator still follows. Example: MONTH, DAY,
            // YEAR yields month, separator, day, separator, year and the hint " (MM/dd/yyyy)".
            if (Objects.equals(dateFormatSequence[0], DateFormats.DAY)) {
                holder.dateContainer.addView(holder.dayInput);
                dateParts.add(holder.dayInput);
                dateFormatHintText += "dd";

            }
            if (Objects.equals(dateFormatSequence[0], DateFormats.MONTH)) {
                holder.dateContainer.addView(holder.monthInput);
                dateParts.add(holder.monthInput);
                dateFormatHintText += "MM";

            }
            if (Objects.equals(dateFormatSequence[0], DateFormats.YEAR)) {
                holder.dateContainer.addView(holder.yearInput);
                dateParts.add(holder.yearInput);
                dateFormatHintText += "yyyy";
            }

            holder.dateContainer.addView(holder.firstSeparator);
            dateFormatHintText += "/";

            if (Objects.equals(dateFormatSequence[1], DateFormats.DAY)) {
                dateFormatHintText += "dd";
                dateParts.add(holder.dayInput);
                holder.dateContainer.addView(holder.dayInput);

            }
            if (Objects.equals(dateFormatSequence[1], DateFormats.MONTH)) {
                dateFormatHintText += "MM";
                dateParts.add(holder.monthInput);
                holder.dateContainer.addView(holder.monthInput);
            }
            if (Objects.equals(dateFormatSequence[1], DateFormats.YEAR)) {
                holder.dateContainer.addView(holder.yearInput);
                dateParts.add(holder.yearInput);
                dateFormatHintText += "yyyy";
            }


            holder.dateContainer.addView(holder.secondSeparator);
            dateFormatHintText += "/";

            if (Objects.equals(dateFormatSequence[2], DateFormats.DAY)) {
                holder.dateContainer.addView(holder.dayInput);
                dateParts.add(holder.dayInput);
                dateFormatHintText += "dd";
            }
            if (Objects.equals(dateFormatSequence[2], DateFormats.MONTH)) {
                holder.dateContainer.addView(holder.monthInput);
                dateParts.add(holder.monthInput);
                dateFormatHintText += "MM";
            }
            if (Objects.equals(dateFormatSequence[2], DateFormats.YEAR)) {
                holder.dateContainer.addView(holder.yearInput);
                dateParts.add(holder.yearInput);
                dateFormatHintText += "yyyy";
            }
            dateFormatHintText += ")";

            // Remember the first computed format pattern
            if (dateFormatPattern.isEmpty()) {
                // Only the first date row sets the pattern; dateFormatSequence is fixed per
                // adapter, so later rows would compute the same text. Example: " (MM/dd/yyyy)" is
                // stored as " (mm/dd/yyyy)", which the watchers treat with the default order.
                dateFormatPattern = dateFormatHintText.toLowerCase(Locale.ROOT);
            }
            holder.dateFormatHint.setText(dateFormatHintText);
            // The separate hint view stays hidden; the hint is shown inside the label instead,
            // e.g. "Birth date (dd/MM/yyyy)" plus the asterisk when required.
            holder.dateFormatHint.setVisibility(View.GONE);

            // Show the date format as part of the label
            String fieldLabelWithDateFormatHint = fieldLabel + dateFormatHintText;
            setLabelWithRequiredMark(holder.labelView, holder.inputField, fieldLabelWithDateFormatHint, position);

            // With three parts the bound is 1, so only i = 0 runs and only the first part's
            // next-focus-down points at the second.
            for (int i = 0; i < dateParts.size() - 2; i++) {
                EditText current = (EditText) dateParts.get(i);
                EditText next = (EditText) dateParts.get(i + 1);
                current.setNextFocusDownId(next.getId());
            }

        } else {
            // Non-date rows show the main input with the plain label and hide both date views.
            setLabelWithRequiredMark(holder.labelView, holder.inputField, fieldLabel, position);
            holder.inputField.setVisibility(View.VISIBLE);
            holder.dateContainer.setVisibility(View.GONE);
            holder.dateFormatHint.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the date in UTC and writes zero-padded day and month and the plain year into the part
     * inputs. Example: 2024-03-05T00:00Z gives "05", "03" and "2024"; Calendar.MONTH counts from
     * 0, hence the +1. When the part watchers are attached, each setText also rebuilds the main
     * input and saves the parts.
     */
    @SuppressLint("SetTextI18n")
    private void setDateOnEditText(CardFieldViewHolder holder, Date d) {
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.setTime(d);

        if (calendar.get(Calendar.DAY_OF_MONTH) <= 9) {
            holder.dayInput.setText("0" + calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            holder.dayInput.setText("" + calendar.get(Calendar.DAY_OF_MONTH));
        }
        if (calendar.get(Calendar.MONTH) + 1 <= 9) {
            holder.monthInput.setText("0" + (calendar.get(Calendar.MONTH) + 1));
        } else {
            holder.monthInput.setText("" + (calendar.get(Calendar.MONTH) + 1));
        }
        holder.yearInput.setText("" + calendar.get(Calendar.YEAR));

    }

    /**
     * Records the row's date parts and attaches their watchers, then lays out the row. It relies
     * on bindField having removed the old watchers first, or a reused part would carry two.
     */
    private void setupFieldViews(CardFieldViewHolder holder, int position) {

        if (((CardFields) fields.get(position)).getFieldType() != null && (((CardFields) fields.get(position)).getFieldType().equalsIgnoreCase("date and time") || ((CardFields) fields.get(position)).getFieldType().equalsIgnoreCase("date"))) {
            // Setup date input parts

            ArrayList dateParts = new ArrayList<>();
            // Stored in fixed day, month, year order, whatever the on-screen order.
            dateParts.add(holder.dayInput);
            dateParts.add(holder.monthInput);
            dateParts.add(holder.yearInput);

            dateFieldParts[position] = dateParts;

            // Add text watchers that move focus between the date parts
            addDateFieldWatcher(holder.dayInput, holder, position);
            addDateFieldWatcher(holder.monthInput, holder, position);
            addDateFieldWatcher(holder.yearInput, holder, position);


        } else {
            // Non-date rows get an empty list, so a bound position never keeps a null slot.
            dateFieldParts[position] = new ArrayList<>();
        }

        // Configure label and layout
        configureFieldLayout(holder, position);

    }

    /**
     * Removes only the watcher this adapter recorded for the view; nothing happens when none is
     * recorded.
     */
    private void removeTextWatcher(EditText editText) {
        TextWatcher previous = textWatchers.remove(editText);
        if (previous != null) {
            editText.removeTextChangedListener(previous);
        }
    }

    // Add the length filter to the EditText
    private void setLengthFilter(EditText editText, int len) {
        // setFilters replaces every filter the view had rather than adding to them.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)});
    }

    /**
     * Used for fields the definition marks non-editable. The lock icon goes on the main input
     * only; the date parts lose focus and cursor and get the plain background.
     */
    private void makeFieldsReadOnly(CardFieldViewHolder holder) {

        // Apply to regular input field
        holder.inputField.setCursorVisible(false);
        holder.inputField.setFocusable(false);
        holder.inputField.setBackground(ContextCompat.getDrawable(context, R.drawable.et_background));
        holder.inputField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lock_image, 0);

        // Also apply to date inputs (in case they're visible)
        holder.monthInput.setCursorVisible(false);
        holder.monthInput.setFocusable(false);
        holder.monthInput.setBackground(ContextCompat.getDrawable(context, R.drawable.et_background));

        holder.dayInput.setCursorVisible(false);
        holder.dayInput.setFocusable(false);
        holder.dayInput.setBackground(ContextCompat.getDrawable(context, R.drawable.et_background));

        holder.yearInput.setCursorVisible(false);
        holder.yearInput.setFocusable(false);
        holder.yearInput.setBackground(ContextCompat.getDrawable(context, R.drawable.et_background));
    }

    // Set the label text, marking required fields with a colored asterisk
    private void setLabelWithRequiredMark(TextView labelView, EditText inputView, String labelText, int position) {
        // Leaves the label as it was when there is no view, no list, or the position is out of
        // range.
        if (labelView == null || fields == null || position < 0 || position >= fields.size()) {
            return;
        }
        try {
            boolean isRequired = ((CardFields) fields.get(position)).getFieldRequired();

            if (isRequired) {

                int colorId = ContextCompat.getColor(labelView.getContext(), R.color.mandatory);
                // Example: "Name" becomes "Name *" and the span covers indexes 4 to 6, the space
                // and the asterisk, in the mandatory color.
                SpannableString span = new SpannableString(labelText + " *");
                int start = labelText.length();
                int end = start + 2;
                span.setSpan(new ForegroundColorSpan(colorId), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                labelView.setText(span);
                // Screen readers get the label plus the localized mandatory word instead of
                // reading out the asterisk.
                String contentDescription = labelText + " " + context.getString(R.string.utils_mandatory);
                UtilsNew.INSTANCE.delegateAccessibility(labelView, contentDescription, null, TextView.class.getName());
            } else {
                labelView.setText(labelText);
                UtilsNew.INSTANCE.delegateAccessibility(labelView, labelText, null, TextView.class.getName());

            }

        } catch (Exception e) {
            // Failures, e.g. no field at the position, only log and leave the earlier label.
            Timber.e(e, "Error setting text with asterisk");
        }
    }

    /**
     * Opens a spinner-style date picker titled with the field label and starting at today in the
     * device's default zone, not at the row's current date.
     */
    private void showDatePicker(String label) {

        final Calendar calendar = Calendar.getInstance();
        Activity activity = ((Activity) context);

        // Large and extra-large screens use the constructor without a theme; smaller ones pass the
        // light material min-width dialog theme.
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (size == Configuration.SCREENLAYOUT_SIZE_LARGE || size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            DatePickerSpinnerDialog dateDialog = new DatePickerSpinnerDialog(context, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dateDialog.setPermanentTitle(label);
            dateDialog.show();
        } else {
            DatePickerSpinnerDialog dateDialog = new DatePickerSpinnerDialog(context, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), android.R.style.Theme_Material_Light_Dialog_MinWidth);
            dateDialog.setPermanentTitle(label);
            dateDialog.show();
        }
    }

    /**
     * Returns the live array; slots for positions never bound are null.
     */
    public ArrayList[] getDateFieldParts() {
        return dateFieldParts;
    }

    /**
     * Returns the bound main inputs in position order, skipping positions never bound, so list
     * indexes differ from positions once a slot is null. Example: slots [A, null, C] give [A, C],
     * where C sits at index 1 but belongs to position 2. Each call logs every input's tag and
     * text.
     */
    public ArrayList getEditTexts() {
        ArrayList l = (new ArrayList<>(Arrays.asList(editTextArray)));
        l.removeAll(Collections.singleton(null));
        if (l.isEmpty()) {
            Timber.tag("CardCreateFieldAdapter").d("getEditTextArrayList: list is empty");
        } else {
            for (int i = 0; i < l.size(); i++) {
                Timber.tag("CardCreateFieldAdapter").d("getEditTextArrayList: title: %s, value: %s", ((EditText) l.get(i)).getTag(), ((EditText) l.get(i)).getText().toString());
            }
        }
        return l;
    }

    /**
     * Live list that grows on every bind, so it can hold the same view more than once.
     */
    public ArrayList getLabelViews() {
        return labelViews;
    }

    /**
     * Live array indexed by position.
     */
    public TextView[] getErrorViews() {
        return errorViews;
    }

    /**
     * Binds one row in stages: reset the reused holder, record its views, fill the value for the
     * current mode, apply per-field editability, apply saved and injected values, and last attach
     * the watcher that saves typing. Later stages can overwrite text written by earlier ones.
     */
    public void bindField(CardFieldViewHolder holder, int position) {
        // A reused holder still carries the previous row's watchers, which would keep saving into
        // the store under that row's key.
        removeTextWatcher(holder.inputField);
        removeTextWatcher(holder.dayInput);
        removeTextWatcher(holder.monthInput);
        removeTextWatcher(holder.yearInput);
        // Drops a length filter left by another row's max length.
        holder.inputField.setFilters(new InputFilter[0]);
        // Rows may have been hidden by an earlier bind of this holder.
        holder.fieldContainer.setVisibility(View.VISIBLE);
        // The lists grow on each bind while the arrays are overwritten per position.
        editTextList.add(holder.inputField);
        errorViews[position] = holder.clearView;
        editTextArray[position] = holder.inputField;
        labelViews.add(holder.labelView);

        // Starting focusability from the adapter-wide flag; the per-field rules further down can
        // change it again.
        if (!editable) {
            holder.inputField.setCursorVisible(false);
            holder.inputField.setFocusable(false);

        } else {
            holder.inputField.setCursorVisible(true);
            holder.inputField.setFocusable(true);

        }

        // set tag for restore data from fieldValues
        String tag = ((CardFields) fields.get(position)).getFieldKey();
        // The key tag is how showApiErrors finds the row for an error.
        holder.inputField.setTag(tag);

        // Runs before any watcher is attached, so it copies stored text in without saving anything
        // back.
        restoreFieldValue(holder, (CardFields) fields.get(position));

        holder.inputField.setOnEditorActionListener((v, actionId, event) -> onFieldEditorAction(position, holder, v, actionId, event));

        // Rows keyed thumb or logo, or with no key, are hidden and counted but still pass through
        // the later stages.
        if (((CardFields) fields.get(position)).getFieldKey() == null || ((CardFields) fields.get(position)).getFieldKey().equalsIgnoreCase("thumb") || ((CardFields) fields.get(position)).getFieldKey().equalsIgnoreCase("logo")) {
            hiddenCount++;
            holder.fieldContainer.setVisibility(View.GONE);
        } else {
            if (((CardFields) fields.get(position)).getFieldVisible()) {
                // configureFieldLayout, reached through setupFieldViews below, sets the label
                // again from getFieldLabel with the required mark.
                holder.labelView.setText(((CardFields) fields.get(position)).getFieldLabel());
                // The known labels are compared case-insensitively and swapped for strings from
                // the resources of languageCode.
                if (holder.labelView.getText().toString().equalsIgnoreCase("Expiration")) {
                    holder.labelView.setText(Utils.getLocalizedResources(context, languageCode).getString(R.string.label_expiration));
                } else if (holder.labelView.getText().toString().equalsIgnoreCase("full name")) {
                    holder.labelView.setText(Utils.getLocalizedResources(context, languageCode).getString(R.string.label_full_name));
                } else if (holder.labelView.getText().toString().equalsIgnoreCase("Barcode")) {
                    holder.labelView.setText(Utils.getLocalizedResources(context, languageCode).getString(R.string.label_barcode));
                }

                // Attaches the date watchers, so every later setText on a date part in this bind
                // also updates the main input and the store.
                setupFieldViews(holder, position);

                holder.inputField.setContentDescription(((CardFields) fields.get(position)).getFieldLabel());
                String value = "";
                // Preview mode: date fields are converted from ISO into the field's format and
                // spread over the parts; other fields show a sourced value, their own value, or
                // their tip as a hint when there is no value.
                if (isPreview) {
                    // Preview handles both the source and the value scenario

                    if (!Utils.isNull(((CardFields) fields.get(position)).getFieldType())) {

                        if (((CardFields) fields.get(position)).getFieldType().equalsIgnoreCase("date and time") || ((CardFields) fields.get(position)).getFieldType().equalsIgnoreCase("date")) {

                            try {
                                String inputValue = ((CardFields) fields.get(position)).getFieldValue();
                                String format = ((CardFields) fields.get(position)).getFieldFormat();
                                if (!(Utils.isNull(inputValue)) && !(inputValue.isEmpty())) {
                                    // The ISO value is shown in the field's format in the main
                                    // input and parsed again as a Date to fill the parts; any
                                    // exception is logged by the catch below and leaves the row
                                    // partly filled.
                                    holder.inputField.setText(new DateFormats().convertIsoFormatToDateAsDateFormat(inputValue, format));
                                    Date date = new DateFormats().convertIsoFormatToDateAsDateFormatDate(inputValue, format);
                                    Timber.tag(CardCreateFragment.TAG).d("setDateOnEditText--1: date = %s", date);
                                    setDateOnEditText(holder, date);
                                    restoreFieldValue(holder, (CardFields) fields.get(position));
                                } else {
                                    holder.inputField.setHint(((CardFields) fields.get(position)).getFieldTip());
                                }
                            } catch (Exception e) {
                                Timber.e(e);
                            }
                        } else {
                            if (Utils.isNull(((CardFields) fields.get(position)).getFieldSource())) {

                                if (Utils.isNull(((CardFields) fields.get(position)).getFieldValue())) {
                                    holder.inputField.setHint(((CardFields) fields.get(position)).getFieldTip());

                                } else {
                                    holder.inputField.setText(((CardFields) fields.get(position)).getFieldValue());
                                    restoreFieldValue(holder, (CardFields) fields.get(position));

                                }
                            } else {
                                // Only these two source kinds are looked up in preview; an empty
                                // lookup falls back to the field's own value.
                                if (((CardFields) fields.get(position)).getFieldSource().equalsIgnoreCase("profile:user") || ((CardFields) fields.get(position)).getFieldSource().equalsIgnoreCase("external:deeplink")) {
                                    value = SourceKeyValue.getSourceKeyValue(((CardFields) fields.get(position)).getFieldSource(), (((CardFields) fields.get(position)).getFieldSourceKey()), ((CardFields) fields.get(position)).getFieldFormat(), DatabaseHelperDashBoardInfo.getInstance(context.getApplicationContext()));
                                    if (!value.isEmpty()) {
                                        holder.inputField.setText(value);
                                        restoreFieldValue(holder, (CardFields) fields.get(position));

                                    } else {
                                        holder.inputField.setText(((CardFields) fields.get(position)).getFieldValue());
                                        restoreFieldValue(holder, (CardFields) fields.get(position));

                                    }
                                } else {
                                    // Other sources are not looked up in preview; the field's
                                    // value is shown, or its tip used as a hint.
                                    if (Utils.isNull(((CardFields) fields.get(position)).getFieldValue())) {
                                        holder.inputField.setHint(((CardFields) fields.get(position)).getFieldTip());

                                    } else {

                                        holder.inputField.setText(((CardFields) fields.get(position)).getFieldValue());
                                        restoreFieldValue(holder, (CardFields) fields.get(position));


                                    }
                                }
                            }
                        }

                    } else {
                        // No field type: handled like a non-date field.
                        if (Utils.isNull(((CardFields) fields.get(position)).getFieldSource())) {
                            if (Utils.isNull(((CardFields) fields.get(position)).getFieldValue())) {
                                holder.inputField.setHint(((CardFields) fields.get(position)).getFieldTip());

                            } else {
                                holder.inputField.setText(((CardFields) fields.get(position)).getFieldValue());
                                restoreFieldValue(holder, (CardFields) fields.get(position));


                            }
                        } else {
                            if (((CardFields) fields.get(position)).getFieldSource().equalsIgnoreCase("profile:user") || ((CardFields) fields.get(position)).getFieldSource().equalsIgnoreCase("external:deeplink")) {
                                value = SourceKeyValue.getSourceKeyValue(((CardFields) fields.get(position)).getFieldSource(), (((CardFields) fields.get(position)).getFieldSourceKey()), ((CardFields) fields.get(position)).getFieldFormat(), DatabaseHelperDashBoardInfo.getInstance(context.getApplicationContext()));
                                if (!value.isEmpty()) {
                                    holder.inputField.setText(value);
                                    restoreFieldValue(holder, (CardFields) fields.get(position));


                                } else {
                                    holder.inputField.setText(((CardFields) fields.get(position)).getFieldValue());
                                    restoreFieldValue(holder, (CardFields) fields.get(position));

                                }
                            } else {
                                if (Utils.isNull(((CardFields) fields.get(position)).getFieldValue())) {
                                    holder.inputField.setHint(((CardFields) fields.get(position)).getFieldTip());

                                } else {
                                    holder.inputField.setText(((CardFields) fields.get(position)).getFieldValue());
                                    restoreFieldValue(holder, (CardFields) fields.get(position));

                                }
                            }
                        }
                    }
                } else {

                    // Edit mode: an external:deeplink source takes its value from
                    // getSourceValueForExternalDeepLink, any other from getSourceKeyValue; a
                    // non-empty result wins over the field's own value.
                    if (isEditMode) {
                        // For card edit
                        if (((CardFields) fields.get(position)).getFieldSource() != null && ((CardFields) fields.get(position)).getFieldSource().equalsIgnoreCase("external:deeplink"))
                            value = SourceKeyValue.getSourceValueForExternalDeepLink(((CardFields) fields.get(position)).getFieldSourceKey());
                        else
                            value = SourceKeyValue.getSourceKeyValue(((CardFields) fields.get(position)).getFieldSource(), (((CardFields) fields.get(position)).getFieldSourceKey()), ((CardFields) fields.get(position)).getFieldFormat(), DatabaseHelperDashBoardInfo.getInstance(context.getApplicationContext()));
                        if (!value.isEmpty()) {
                            holder.inputField.setText(value);
                            restoreFieldValue(holder, (CardFields) fields.get(position));


                        } else {
                            if (!Utils.isNull(((CardFields) fields.get(position)).getFieldType())) {
                                if (((CardFields) fields.get(position)).getFieldType().equalsIgnoreCase("date and time") || ((CardFields) fields.get(position)).getFieldType().equalsIgnoreCase("date")) {
                                    try {
                                        String inputValue = ((CardFields) fields.get(position)).getFieldValue();
                                        String format = ((CardFields) fields.get(position)).getFieldFormat();
                                        String gettip = ((CardFields) fields.get(position)).getFieldTip();

                                        // For dates the tip is set as hint even when a value is
                                        // present, so it shows again if the text is cleared.
                                        if (!(Utils.isNull(inputValue)) && !(inputValue.isEmpty())) {
                                            holder.inputField.setHint(gettip);
                                            holder.inputField.setText(new DateFormats().convertIsoFormatToDateAsDateFormat(inputValue, format));
                                            Date date = new DateFormats().convertIsoFormatToDateAsDateFormatDate(inputValue, format);
                                            Timber.tag(CardCreateFragment.TAG).d("setDateOnEditText--2: date = %s", date);
                                            setDateOnEditText(holder, date);
                                            restoreFieldValue(holder, (CardFields) fields.get(position));


                                        } else {
                                            holder.inputField.setHint(((CardFields) fields.get(position)).getFieldTip());
                                        }
                                    } catch (Exception e) {
                                        Timber.e(e);
                                    }
                                } else {
                                    if (Utils.isNull(((CardFields) fields.get(position)).getFieldValue())) {

                                        holder.inputField.setHint(((CardFields) fields.get(position)).getFieldTip());
                                    } else {

                                        holder.inputField.setText(((CardFields) fields.get(position)).getFieldValue());
                                        restoreFieldValue(holder, (CardFields) fields.get(position));

                                    }
                                }
                            } else {
                                if (Utils.isNull(((CardFields) fields.get(position)).getFieldValue())) {
                                    holder.inputField.setHint(((CardFields) fields.get(position)).getFieldTip());
                                } else {
                                    holder.inputField.setText(((CardFields) fields.get(position)).getFieldValue());
                                    restoreFieldValue(holder, (CardFields) fields.get(position));

                                }
                            }
                        }
                    } else {
                        // Create mode: every field is looked up by source first, and only an empty
                        // result falls back to the field's value or tip.
                        value = SourceKeyValue.getSourceKeyValue(((CardFields) fields.get(position)).getFieldSource(), (((CardFields) fields.get(position)).getFieldSourceKey()), ((CardFields) fields.get(position)).getFieldFormat(), DatabaseHelperDashBoardInfo.getInstance(context.getApplicationContext()));
                        if (!value.isEmpty()) {
                            holder.inputField.setText(value);
                            restoreFieldValue(holder, (CardFields) fields.get(position));

                        } else {

                            if (!Utils.isNull(((CardFields) fields.get(position)).getFieldType())) {
                                if (((CardFields) fields.get(position)).getFieldType().equalsIgnoreCase("date and time") || ((CardFields) fields.get(position)).getFieldType().equalsIgnoreCase("date")) {
                                    try {
                                        String inputValue = ((CardFields) fields.get(position)).getFieldValue();
                                        String format = ((CardFields) fields.get(position)).getFieldFormat();
                                        String gettip = ((CardFields) fields.get(position)).getFieldTip();

                                        if (!(Utils.isNull(inputValue)) && !(inputValue.isEmpty())) {
                                            holder.inputField.setHint(gettip);
                                            holder.inputField.setText(new DateFormats().convertIsoFormatToDateAsDateFormat(inputValue, format));
                                            Date date = new DateFormats().convertIsoFormatToDateAsDateFormatDate(inputValue, format);
                                            Timber.tag(CardCreateFragment.TAG).d("setDateOnEditText--3: date = %s", date);
                                            setDateOnEditText(holder, date);
                                            restoreFieldValue(holder, (CardFields) fields.get(position));

                                        } else {
                                            holder.inputField.setHint(((CardFields) fields.get(position)).getFieldTip());
                                        }
                                        // Read-only visible date rows get the lock styling;
                                        // otherwise the row is laid out again and the divider and
                                        // link view are hidden.
                                        if (!((CardFields) fields.get(position)).getFieldEditable() && ((CardFields) fields.get(position)).getFieldVisible()) {
                                            holder.inputField.setBackground(ContextCompat.getDrawable(context, R.drawable.et_background));
                                            holder.inputField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lock_image, 0);
                                        } else {
                                            configureFieldLayout(holder, position);
                                            holder.divider.setVisibility(View.INVISIBLE);
                                            holder.linkView.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        Timber.e(e);
                                    }
                                } else {

                                    if (Utils.isNull(((CardFields) fields.get(position)).getFieldValue())) {
                                        holder.inputField.setHint(((CardFields) fields.get(position)).getFieldTip());

                                    } else {
                                        holder.inputField.setText(((CardFields) fields.get(position)).getFieldValue());
                                        restoreFieldValue(holder, (CardFields) fields.get(position));

                                    }
                                }
                            } else {
                                if (Utils.isNull(((CardFields) fields.get(position)).getFieldValue())) {
                                    holder.inputField.setHint(((CardFields) fields.get(position)).getFieldTip());
                                } else {
                                    holder.inputField.setText(((CardFields) fields.get(position)).getFieldValue());
                                    restoreFieldValue(holder, (CardFields) fields.get(position));

                                }
                            }
                        }

                    }

                }
            } else {
                // Fields marked not visible stay in the list but take no space.
                holder.fieldContainer.setVisibility(View.GONE);
            }
        }
        try {
            String fildtype = ((CardFields) fields.get(position)).getFieldType();
            // Date rows never take focus in the main input; dates come from the parts or the
            // picker.
            if (!Utils.isNull(fildtype) && (fildtype.equalsIgnoreCase("date and time") || fildtype.equalsIgnoreCase("date"))) {
                holder.inputField.setCursorVisible(false);
                holder.inputField.setFocusable(false);
            }
            if (!((CardFields) fields.get(position)).getFieldEditable()) {
                holder.inputField.setCursorVisible(false);
                holder.inputField.setFocusable(false);
                // The last position is also disabled, not only made unfocusable.
                if (position == (fields.size() - 1)) {
                    holder.inputField.setEnabled(false);
                    holder.inputField.setBackground(ContextCompat.getDrawable(context, R.drawable.et_background));
                    holder.inputField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lock_image, 0);
                } else {
                    // Inside this branch the field is already non-editable, so the test reduces to
                    // visibility; the else runs only for hidden non-editable rows, laying them out
                    // again and enabling the input.
                    if (!((CardFields) fields.get(position)).getFieldEditable() && ((CardFields) fields.get(position)).getFieldVisible()) {
                        holder.inputField.setBackground(ContextCompat.getDrawable(context, R.drawable.et_background));
                        holder.inputField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lock_image, 0);
                        holder.inputField.setSingleLine(false);
                    } else {
                        configureFieldLayout(holder, position);
                        holder.divider.setVisibility(View.INVISIBLE);
                        holder.linkView.setVisibility(View.GONE);
                        holder.inputField.setEnabled(true);
                        holder.inputField.setSingleLine(true);
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        if (!((CardFields) fields.get(position)).getFieldEditable()) {
            // Applies read-only styling to the main input and the date parts.
            makeFieldsReadOnly(holder);
            try {
                if (!fields.isEmpty()) {
                    if (position == fields.size()) {
                        holder.inputField.setEnabled(false);
                        holder.inputField.setBackground(ContextCompat.getDrawable(context, R.drawable.et_background));
                        holder.inputField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lock_image, 0);
                    } else {
                        // As in the pass above, the test reduces to visibility here.
                        if (!((CardFields) fields.get(position)).getFieldEditable() && ((CardFields) fields.get(position)).getFieldVisible()) {
                            holder.inputField.setBackground(ContextCompat.getDrawable(context, R.drawable.et_background));
                            holder.inputField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.lock_image, 0);
                        } else {

                            // Apply label and date part sequence

                            configureFieldLayout(holder, position);
                            holder.divider.setVisibility(View.INVISIBLE);
                            holder.linkView.setVisibility(View.GONE);
                            holder.inputField.setEnabled(true);
                            holder.inputField.setSingleLine(true);

                        }
                    }
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        } else {

            // Editable fields become focusable again even if the adapter-wide flag turned this off
            // earlier, and number, currency and numeric types get a number keyboard.
            holder.inputField.setCursorVisible(true);
            holder.inputField.setFocusable(true);

            if (((CardFields) fields.get(position)).getFieldType() != null) {
                if (((CardFields) fields.get(position)).getFieldType().equalsIgnoreCase("number") || ((CardFields) fields.get(position)).getFieldType().equalsIgnoreCase("currency") || (((CardFields) fields.get(position)).getFieldType().equalsIgnoreCase("numeric"))) {
                    holder.inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }

        }


        // Set again on every bind so the listener uses this row's position.
        holder.inputField.setOnClickListener(v -> onFieldClick(position, holder, v));


        try {
            // A non-empty saved string replaces the main input text, then the stored values are
            // copied over it again.
            if (savedValues != null) {
                if (savedValues.get(position, null) != null) {
                    if (!(((String) savedValues.get(position)).isEmpty())) {
                        holder.inputField.setText((String) savedValues.get(position));
                        restoreFieldValue(holder, (CardFields) fields.get(position));

                    }
                    try {
                        if (((CardFields) fields.get(position)).getFieldType() != null) {
                            // For date rows the saved string is parsed, shifted by the local
                            // offset and spread over the parts, which through their watchers also
                            // rewrites the main input.
                            if (((CardFields) fields.get(position)).getFieldType().equalsIgnoreCase("date and time") || ((CardFields) fields.get(position)).getFieldType().equalsIgnoreCase("date")) {
                                Date date = new DateFormats().getDate((String) savedValues.get(position));
                                if (date != null) {
                                    long date1 = adjustForTimeZone(date.getTime());
                                    setDateOnEditText(holder, new Date(date1));
                                }
                                Timber.tag(CardCreateFragment.TAG).d("setDateOnEditText--4: date = %s", date);
                            }
                        }

                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }

            }
        } catch (Exception e) {

        }

        try {
            // Non-empty injected values go into the authstring-1 and customer-ref rows; with the
            // eight-argument constructor these strings are null, so a row with either key ends in
            // the catch below.
            if (((CardFields) fields.get(position)).getFieldKey() != null && ((CardFields) fields.get(position)).getFieldKey().equalsIgnoreCase("authstring-1") && !authString.isEmpty()) {
                holder.inputField.setText(authString);
                restoreFieldValue(holder, (CardFields) fields.get(position));


            } else if (((CardFields) fields.get(position)).getFieldKey() != null && ((CardFields) fields.get(position)).getFieldKey().equalsIgnoreCase("customer-ref") && !customerRef.isEmpty()) {
                holder.inputField.setText(customerRef);
                restoreFieldValue(holder, (CardFields) fields.get(position));

            } else {
                // Every other row mirrors its current main input text in the link view.
                holder.linkView.setText(holder.inputField.getText());
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        // Show the display info (link or phone) when present and the link view is visible
        try {

            // Runs only while the link view is still visible, so rows whose link view an earlier
            // step hid get no link.
            FieldDisplayInfo displayInfo = ((CardFields) fields.get(position)).getFieldDisplayInfo();
            if (displayInfo != null && holder.linkView.getVisibility() == View.VISIBLE) {

                String linkText = null;
                // Link text falls back to the value; the spoken label is "Phone Number" for phone
                // and "Link" for website or any other type. A null display type throws in the
                // switch and is caught below.
                if (displayInfo.getLinkText() != null) {
                    linkText = displayInfo.getLinkText();
                } else {
                    linkText = displayInfo.getValue();
                }
                String type = displayInfo.getDisplayType();
                String linkValue = displayInfo.getValue();
                String label = "";
                switch (type) {
                    case "phone":
                        label = "Phone Number";
                        break;
                    case "website":
                    default:
                        label = "Link";
                }

                // The spoken description is the link view's text after setHyperLink, followed by
                // the label.
                UtilsNew.INSTANCE.setHyperLink(context, holder.linkView, holder.linkView, linkText, linkValue, type, 0);
                // Set the accessibility description
                Utils.delegateAccessibility(holder.linkView, holder.linkView.getText().toString() + " " + label);

            }
        } catch (Exception e) {
            Timber.e(e);
        }
        // Added last, so text set earlier in this bind is not saved by it; from now on, typing and
        // the text the date parts rebuild both reach it.
        TextWatcher inputWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable == holder.inputField.getEditableText()) {

                    // Calls Utils.spaceKeyDisable only while the text is blank after trimming.
                    if (holder.inputField.getText().toString().trim().isEmpty()) {
                        Utils.spaceKeyDisable(editable, holder.inputField);
                    }
                }


                // Limit input to the field's max length
                int chara_length = ((CardFields) fields.get(position)).getFieldMaxLength();
                // A max length of zero or less means no limit. The filter is installed once the
                // text reaches the limit, e.g. with max 10 further input is cut after the 10th
                // character; the next bind clears the filter again.
                if (chara_length > 0) {


                    if (holder.inputField.getText().toString().length() >= chara_length) {
                        setLengthFilter(holder.inputField, ((CardFields) fields.get(position)).getFieldMaxLength());
                    }
                }
                // Save the value so it can be restored
                String tag = ((CardFields) fields.get(position)).getFieldKey();
                // Saves the whole text under the field key after every change, empty text
                // included.
                fieldValueStore.getFieldValues().put(tag, editable.toString());


            }
        };
        holder.inputField.addTextChangedListener(inputWatcher);
        textWatchers.put(holder.inputField, inputWatcher);


    }

    @Override
    public int getItemCount() {
        // One row per field, hidden rows included.
        return fields.size();
    }

    /**
     * Marks the rows whose tag matches an error's field key: shows the message, uses error styling
     * and moves focus there. Each error marks at most its first matching row. errorViews is
     * indexed by the position at which the row's input is stored. A null list does nothing.
     */
    public void showApiErrors(List errorList) {
        if (errorList == null)
            return;

        // Each element is cast to ErrorInfo, so the list must hold only that type.
        for (IssueCardResponse.ErrorInfo error : (List<IssueCardResponse.ErrorInfo>) errorList) {
            // getEditTexts is rebuilt, and logs every input, on each call inside this loop.
            for (int j = 0; j < this.getEditTexts().size(); j++) {
                // Maps the list entry back to its position, since list indexes skip unbound
                // positions.
                int row = Arrays.asList(editTextArray).indexOf(this.getEditTexts().get(j));
                // The tag is the field key set in bindField, compared case-sensitively.
                if (error.getFieldKey() != null && error.getFieldKey().equals(((EditText) this.getEditTexts().get(j)).getTag())) {
                    errorViews[row].setText(error.getErrorMessage());
                    errorViews[row].setVisibility(View.VISIBLE);
                    ((EditText) this.getEditTexts().get(j)).setBackground(context.getResources().getDrawable(R.drawable.error_line_edittext));
                    ((EditText) this.getEditTexts().get(j)).setTextColor(context.getResources().getColor((R.color.errorClearText)));

                    ((EditText) this.getEditTexts().get(j)).clearFocus();
                    ((EditText) this.getEditTexts().get(j)).setFocusable(true);
                    ((EditText) this.getEditTexts().get(j)).setFocusableInTouchMode(true);
                    ((EditText) this.getEditTexts().get(j)).requestFocus();


                    // With several errors each requestFocus moves focus again, so the last matched
                    // row ends up focused.
                    break;
                }
            }
        }
    }

    /**
     * Holds the views of one item_card_field row. configureFieldLayout reorders the three date
     * parts inside dateContainer, and clearView doubles as the row's error text.
     */
    static class CardFieldViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout fieldContainer;
        final TextView labelView;
        final TextView clearView;
        final EditText inputField;
        final View divider;
        final TextView linkView;
        final TextView dateFormatHint;
        final LinearLayout dateContainer;
        final EditText dayInput;
        final EditText monthInput;
        final EditText yearInput;
        final TextView helperText;
        final TextView firstSeparator;
        final TextView secondSeparator;

        CardFieldViewHolder(View view) {
            super(view);
            fieldContainer = view.findViewById(R.id.ll_field_container);
            labelView = view.findViewById(R.id.tv_label_text);
            clearView = view.findViewById(R.id.tv_clear_text);
            inputField = view.findViewById(R.id.et_single_line);
            divider = view.findViewById(R.id.view_divider);
            linkView = view.findViewById(R.id.tv_link);
            dateFormatHint = view.findViewById(R.id.dateFormatHint);
            dateContainer = view.findViewById(R.id.dateContainer);
            dayInput = view.findViewById(R.id.etDD);
            monthInput = view.findViewById(R.id.etMM);
            yearInput = view.findViewById(R.id.etYYYY);
            helperText = view.findViewById(R.id.tv_helper_text);
            firstSeparator = view.findViewById(R.id.tv_first_separator);
            secondSeparator = view.findViewById(R.id.tv_second_separator);

        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The picker's month counts from 0, so 5 March 2024 arrives as month 2 and becomes
        // "5-3-2024", without zero padding.
        String selectedDate = dayOfMonth + "-" + (month + 1) + "-" + year;

        try {
            // DateFormats turns the day-month-year text into ISO before it is reformatted.
            String date1 = new DateFormats().convertDateInToIsoFormat(selectedDate);
            // The picked date is reformatted with the format of the row stored in selectedIndex.
            // It is written into the input last bound at that position.
            String date12 = new DateFormats().convertIsoFormatToDateAsDateFormat(date1, ((CardFields) fields.get(selectedIndex)).getFieldFormat());

            // The input's text watcher saves the result to the store; the three part inputs are
            // not changed here.
            editTextArray[selectedIndex].setText(date12);
        } catch (Exception err) {
            // A conversion failure leaves the row as it was and is only logged.
            Timber.e(err);
        }
    }

    /**
     * Takes effect on the next bind of each row; nothing is rebound here.
     */
    public void setSavedValues(SparseArray values) {
        savedValues = values;
    }
}
