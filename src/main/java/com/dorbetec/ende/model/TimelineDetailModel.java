/*
 * Wraps a single TimelineModel found under the "data" key of a JSON object.
 */
package com.dorbetec.ende.model;

import com.google.gson.annotations.SerializedName;

public class TimelineDetailModel {
	
		@SerializedName("data")
		private TimelineModel data;

		/**
		 * @return the data
		 */
		public TimelineModel getData() {
			return data;
		}
}
