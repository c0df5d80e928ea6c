/*
 * Holds a fixed table of US states and territories, each with one coordinate pair and a lowercase
 * two-letter abbreviation, read by DistanceCalculator.GetClosetStates.
 */
package com.melbevo;

public class Locations {

	/**
	 * Each row is {name, "lat~lng", abbreviation}, and readers split the pair on "~". Row 0 is a
	 * "Select Location" placeholder with an empty coordinate and only two columns, and Guam also
	 * has only two columns. Code that reads index 2 must cope with these shorter rows;
	 * GetClosetStates skips both through its catch. The array reference is final, but its rows can
	 * still be changed in place.
	 */
	public final String[][] statesList = {
			// {name, "lat~lng", state abbreviation}
			{"Select Location",""},
			{"Alabama","32.60661~-86.68338","al"},
			{"Alaska","63.08239~-149.05656","ak"},
			{"Arizona","34.17163~-111.93248","az"},
			{"Arkansas","34.75712~-92.12893","ar"},
			{"California","37.26842~-119.257","ca"},
			
			{"Colorado","38.99604~-105.54781","co"},
			{"Connecticut","41.52281~-72.7572","ct"},
			{"Delaware","39.14561~-75.41699","de"},
			{"Florida","28.06163~-81.68751","fl"},			
			{"Georgia","32.67985~-83.22671","ga"},
			{"Guam","13.44272~144.78514"},
			{"Hawaii","19.59269~-155.43683","hi"},		
			{"Idaho","45.49204~-114.14093","id"},
			{"Illinois","39.74655~-89.51148","il"},
			{"Indiana","39.77044~-86.44417","in"},
			{"Iowa","41.93699~-93.39193","ia"},
			{"Kansas","38.49518~-98.32368","ks"},
			{"Kentucky","37.81914~-85.76394","ky"},
			{"Louisiana","30.97712~-91.42602","la"},
			{"Maine","45.26101~-69.02289","me"},
			{"Maryland","38.82523~-76.74451","md"},
			{"Massachusetts","42.06141~-71.71267","ma"},
			{"Michigan","43.74509~-84.62436","mi"},
			{"Minnesota","46.43515~-93.355","mn"},
			{"Mississippi","32.59474~-89.86849","ms"},
			{"Missouri","38.29989~-92.43575","mo"},
			{"Montana","46.67912~-110.05062","mt"},
			{"North Carolina","35.21638~-79.88784","nc"},
			{"North Dakota","47.46736~-100.30356","nd"},
			{"Nebraska","41.49784~-99.68333","ne"},
			{"New Hampshire","43.99997~-71.63407","nh"},
			{"New Jersey","40.13828~-74.37751","nj"},
			{"New Mexico","34.17184~-106.02717","nm"},
			{"Nevada","38.50227~-117.01664","nv"},
			{"New York","42.75633~-75.81028","ny"},
			{"Ohio","40.19406~-82.67375","oh"},
			{"Oklahoma","35.31003~-98.7188","ok"},
			{"Oregon","44.13156~-120.51327","or"},
			{"Pennsylvania","40.99494~-77.61161","pa"},
			{"Puerto Rico","18.19958~-66.58765","pr"},
			{"Rhode Island","41.57887~-71.50537","ri"},
			{"South Carolina","33.62318~-80.94851","sc"},
			{"South Dakota","44.21638~-100.25584","sd"},
			{"Tennessee","35.83453~-85.97945","tn"},
			{"Texas","31.16937~-100.07718","tx"},
			{"Utah","39.4972~-111.5449","ut"},
			{"Virginia","37.9992~-79.46565","va"},
			{"Vermont","43.86954~-72.47119","vt"},
			{"Washington","47.27291~-120.84015","wa"},
			{"Wisconsin","44.7833~-89.84694","wi"},
			{"West Virginia","38.92065~-80.18361","wv"},
			{"Wyoming","42.99929~-107.55226","wy"}				
			};
}
