/*
 * Screen that lists the full Morse table and, on a row tap, marks that row and hands its label to
 * the inherited postText. Creating the view builds a fresh table and binds it through the adapter.
 * It then loads a banner ad when the network is available, sometimes asking for a collapsible
 * banner keyed to a per-view request id.
 */
package app.morse;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.evlanor.tool.morsegen.R;

import java.util.ArrayList;
import java.util.UUID;

public class MorseTableFragment extends TonePlaybackFragment implements AdapterView.OnItemClickListener
{
    private View rootView;
    private ListView listView;
    private MorseTableAdapter adapter;

    private String requestId;

    public MorseTableFragment()
    {
        super();
    }

    // ------------------------------------------------------------------------
    // internal methods

    private AdSize createAdSize()
    {
        DisplayMetrics outMetrics = this.getResources().getDisplayMetrics();
        // Converts pixels to density-independent width; for example, 1080 px at density 2.75 gives
        // 392.
        int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this.getActivity(), adWidth);
    }

    private ArrayList buildTable()
    {
        MorseTable table = new MorseTable();
        return table.buildAll();
    }

    private void loadAd()
    {
        LinearLayout adContainer = this.rootView.findViewById(R.id.ad_layout);

        // Without a network nothing is added to the container and no request is made.
        if (AppUtils.isNetworkAvailable(this.getActivity())) {
            BaseAdView adView = new AdView(this.getActivity());
            adView.setAdUnitId(AppUtils.getBannerAdUnitId(this.getActivity()));
            adContainer.addView(adView);

            Bundle extras = new Bundle();

            // occasionally try showing a collapsible banner.
            long unixTime = System.currentTimeMillis();
            // The remainder runs from 0 to 99, so the values 91 to 99 pick the collapsible form on
            // about 9 of every 100 loads.
            if ((int)(unixTime % 100) > 90) {
                extras.putString("collapsible", "bottom");
                // requestId must already be set (see onCreateView) before loadAd runs, or a null id goes
                // into the extras.
                extras.putString("collapsible_request_id", this.requestId);
            }

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

            // An adaptive anchored size fitted to the current orientation and screen width is set
            // before the request is sent.
            adView.setAdSize(createAdSize());
            adView.loadAd(adRequest);
        }
    }

    // ==================================================== override of Fragment


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Runs before loadAd below, which reads requestId. A new id is made each time onCreateView runs.
        this.requestId = UUID.randomUUID().toString();

        this.rootView = inflater.inflate(R.layout.fragment_morse_code_table, container, false);

        this.listView = this.rootView.findViewById(R.id.list);
        this.listView.setOnItemClickListener(this);

        this.adapter = new MorseTableAdapter(this.getActivity());

        this.listView.setAdapter(this.adapter);
        // Items are set after the adapter is attached, and setItems notifies the list to draw
        // them.
        this.adapter.setItems(buildTable());

        // AdMob banner
        this.loadAd();

        return this.rootView;
    }

    @Override
    public void onDestroy()
    {
        // Adds nothing beyond the base class.
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Sets the action bar title only when the fragment is hosted by an AppCompat activity.
        if (this.getActivity() instanceof androidx.appcompat.app.AppCompatActivity) {
            androidx.appcompat.app.ActionBar actionBar =
                    ((androidx.appcompat.app.AppCompatActivity)(this.getActivity())).getSupportActionBar();
            actionBar.setTitle(R.string.tab_morse_code_table_title);
        }
    }

    // ------------------------------------------------------------------------
    // implement of AdapterView.OnItemClickListener

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        MorseItem item = (MorseItem)(this.adapter.getItem(position));
        // getItem returns null for a position outside the list, so such a tap is ignored.
        if (item == null) { return; }

        // Moves the radio mark first, which redraws the list, then passes the item's uppercase
        // label on.
        this.adapter.setSelected(position);
        this.postText(item.text);
    }

}
