/*
 * Shows a twelve-month bar chart of the user's distances, filled from the user statistic request.
 * onCreateView checks the network first. If there is a connection, it starts the request through
 * UserControl and sets up the views, series and renderers in initView. The reply arrives in
 * onCompleted, which fills mDistances and mMaxDistance and then calls getChartValue to build the
 * series and add the chart view. The month holding the largest distance goes into a second series
 * drawn in the high color. Without a network connection, only a toast is shown.
 */
package com.dorbetec.ende.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbetec.ende.R;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.control.UserControl;
import com.dorbetec.ende.model.Statistic;
import com.dorbetec.ende.model.response.StatisticResponse;
import com.dorbetec.ende.ui.CustomChartFactory;
import com.dorbetec.ende.utils.Analytics;
import com.dorbetec.ende.utils.Utils;

import java.util.Calendar;

import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class FragmentStatistic extends Fragment implements IRespControlListener {
	
	private LinearLayout mChartContainer,mLlInfo,
	mLlYear;
	private Activity mActivity;
	private XYMultipleSeriesDataset mDataset;
	private XYSeries mXYSeries,mXYSeriesHigh;
	private TextView mInfo,mTextViewUnit;
	private XYSeriesRenderer mXYRenderer, mXYRendererHigh;
	private XYMultipleSeriesRenderer mRenderer;
	private Typeface mTypeface;
	private String[] mMonth;
	private TextView mYear;
	/**
	 * This fragment is passed in as the listener, so replies to its requests come back through
	 * onCompleted or onError.
	 */
	private UserControl mUserControl = new UserControl(this);
	/**
	 * Holds the largest monthly distance found. It starts at 0, so a month counts only when its
	 * distance is above zero.
	 */
	private double mMaxDistance=0;
	/**
	 * Holds one slot per month: month number m from the reply is stored at index m-1. Values are
	 * never reset, so they persist between replies.
	 */
	private double[] mDistances ={0d,0d,0d,0d,0d,0d,0d,0d,0d,0d,0d,0d};
	/**
	 * These are the x positions of the bars and month labels, 0 for the first month through 11 for
	 * the last.
	 */
	private int[] mMonths={0,1,2,3,4,5,6,7,8,9,10,11};
	
	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_statistic, container,false);
		// With no network, initView is skipped, so the view fields stay null and no request is
		// made.
		if(!Utils.isNetworkAvailable(mActivity)){
			Toast.makeText(mActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		}else{
			// The request is started before initView runs, but onCompleted uses the fields that
			// initView assigns.
			mUserControl.getUserStatistic();
			initView(v);
		}
		return v;
	}

	@Override
	public void onCompleted(Object resp, String respCallback) {
		// The cast assumes the reply to this fragment's request is a StatisticResponse.
		StatisticResponse mStatisticResponse = (StatisticResponse) resp;
		boolean noStatistic=true;
		
		// The current calendar year is the fallback. Any entry with a non-empty year replaces it,
		// and the last such entry scanned wins.
		Calendar cal = Calendar.getInstance();
	    int year = cal.get(Calendar.YEAR);
	    String yearString = String.valueOf(year);
		
		// Every entry is checked once per month. For example, an entry with month "3" and distance
		// "5.5" sets mDistances[2] to 5.5 when i is 2.
		for(int i=0;i<mMonths.length;i++){
			for(Statistic mStatistic :mStatisticResponse.getStatisticList()){
				
				if(mStatistic.getYear()!=null&&!"".equals(mStatistic.getYear())){
					yearString = mStatistic.getYear();
				}
				
				// Integer.parseInt throws on a non-numeric month. A month outside 1..12 never
				// matches any index and is ignored.
				if(i+1==Integer.parseInt(mStatistic.getMonth())){
					mDistances[i]=Double.parseDouble(mStatistic.getDistance());
					if(mDistances[i]>mMaxDistance){
						mMaxDistance=mDistances[i];
					}
				}
				// check if no statistic 
				if(Utils.roundDecimal(Double.parseDouble(mStatistic.getDistance()), 2)!=0){
					// The flag is cleared as soon as any entry, whatever its month, has a distance
					// that is nonzero after Utils.roundDecimal with 2.
					noStatistic=false;
				}
			}
		}
		
		// This runs only after all months are filled, so mMaxDistance is final when bars are split
		// into normal and high.
		getChartValue();
		
		mYear.setText(yearString);
		
		// With no data, the info text is shown and the unit and year are hidden. The empty chart
		// is still added above.
		if(noStatistic){
			mLlInfo.setVisibility(View.VISIBLE);
			mInfo.setVisibility(View.VISIBLE);
			mTextViewUnit.setVisibility(View.INVISIBLE);
			mLlYear.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onError(Object resp, String respCallback) {
		Utils.handleError(resp, mActivity, respCallback);
	}

	/**
	 * Must run before onCompleted, since it assigns every view, series and renderer that the reply
	 * path uses.
	 */
	private void initView(View v){
		
		mTextViewUnit = (TextView)v.findViewById(R.id.tv_statistic_unit_distance);
		mTextViewUnit.setVisibility(View.VISIBLE);
		
		mChartContainer= (LinearLayout)v.findViewById(R.id.ll_statistic_chart);
		
		mMonth = getResources().getStringArray(R.array.months);
		
		mYear = (TextView)v.findViewById(R.id.tv_statistic_year);
		
		mLlInfo =(LinearLayout)v.findViewById(R.id.ll_statistic_info);
		mLlYear =(LinearLayout)v.findViewById(R.id.ll_statistic_year);
		
		mInfo =(TextView)v.findViewById(R.id.tv_statistic_info);
		// Two series share one dataset: one holds ordinary months and the other the month or
		// months with the maximum.
		mXYSeries = new XYSeries("");
		mXYSeriesHigh = new XYSeries("");
		
		mDataset =new XYMultipleSeriesDataset();
		
		mXYRenderer = new XYSeriesRenderer();
		mXYRenderer.setColor(getResources().getColor(R.color.normal_stat));
		mXYRenderer.setChartValuesTextSize(getResources().getDimension(R.dimen.statistic_bar_chart_values));
		mXYRenderer.setDisplayChartValues(true);
		mXYRenderer.setShowLegendItem(false);
		
		mXYRendererHigh = new XYSeriesRenderer();
		mXYRendererHigh.setColor(getResources().getColor(R.color.high_stat));
		mXYRendererHigh.setChartValuesTextSize(getResources().getDimension(R.dimen.statistic_bar_chart_values));
		mXYRendererHigh.setDisplayChartValues(true);
		mXYRendererHigh.setShowLegendItem(false);
		
		/* chart setting*/
		mRenderer = new XYMultipleSeriesRenderer();
		
		mRenderer.setZoomButtonsVisible(false);
		
		// A count of 0 hides the numeric x labels, leaving only the month names added in
		// getChartValue.
		mRenderer.setXLabels(0);
		mRenderer.setPanEnabled(false);
		mRenderer.setBarSpacing(0.5);
		mRenderer.setClickEnabled(true);
		mRenderer.setBarWidth(getResources().getDimension(R.dimen.statistic_bar_width));

		// The range -1 to 12 leaves one unit of space on each side of the bars at 0 to 11.
		mRenderer.setXAxisMin(-1);
		mRenderer.setXAxisMax(12);
		
		mRenderer.setYAxisMin(0);
		// mMaxDistance is still 0 at this point; getChartValue replaces this limit later.
		mRenderer.setYAxisMax(mMaxDistance);
		
		mRenderer.setZoomEnabled(false, false);
		
		mRenderer.setYLabels(0);
		
		mRenderer.setMargins(new int[] {20, 60, 15, 0});
		
		// Alpha 0 makes the margin area transparent.
		mRenderer.setMarginsColor(Color.argb(0, 1, 1, 1));
	}
	
	//get value to chart
	private void getChartValue() 
	{
		
		// Months with zero distance get no bar. Every month equal to the maximum goes to the high
		// series, so ties are all highlighted.
		for(int i=0;i<mMonths.length;i++){
			if(mDistances[i]!=0){
				if(mDistances[i]==mMaxDistance){
					mXYSeriesHigh.add(mMonths[i], mDistances[i]);
				}else{
					mXYSeries.add(mMonths[i], mDistances[i]);
				}
			}
		}
		
		// Series are added in the same order as the renderers below, since achartengine pairs them
		// by index.
		mDataset.addSeries(mXYSeries);
		mDataset.addSeries(mXYSeriesHigh);
		
		for(int i = 0; i<mMonths.length;i++){
			mRenderer.addXTextLabel(i, mMonth[i]);
			mRenderer.setLabelsTextSize(mActivity.getResources().getDimension(R.dimen.font_small));
		}
		
		mRenderer.addSeriesRenderer(mXYRenderer);
		mRenderer.addSeriesRenderer(mXYRendererHigh);
		// Adds 25% headroom above the tallest bar: a maximum of 8 gives an axis top of 10.
		mRenderer.setYAxisMax(mMaxDistance*1.25);
		
		mRenderer.setFitLegend(true);
		
		// The font is loaded from assets once and then reused.
		if (mTypeface == null) {
            mTypeface = Typeface.createFromAsset(mActivity.getAssets(),
                    "Roboto-Bold.ttf");
        }
		
		// Each month has a value in at most one of the two series, so the stacked type draws one
		// bar per month.
		GraphicalView mChart =CustomChartFactory.getCustomFontBarChartView(mActivity,mDataset, mRenderer, BarChart.Type.STACKED,mTypeface);
		
		// Each call adds another chart view to the container.
		mChartContainer.addView(mChart);
		mChart.repaint();
	
	}

	@Override
	public void onStart() {
		super.onStart();
		Analytics.startAnalytics(this.getActivity(),null,FragmentStatistic.class.getName());
	}

}
