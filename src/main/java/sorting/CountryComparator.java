package sorting;

import com.quarevex.settings.accountsettings.countrysettings.NameKeyHelper;

import java.util.Comparator;

import models.CountryItem;

/** Orders countries by their sort key, so countries under one header letter stay together. */
public class CountryComparator implements Comparator<CountryItem> {
    @Override
    public int compare(CountryItem first, CountryItem second) {
        // Compares the helper's sort keys, not raw names, so the order is not plain string order.
        NameKeyHelper helper = NameKeyHelper.getInstance();
        return helper.getSortKey(first.getName()).compareTo(helper.getSortKey(second.getName()));
    }
}
