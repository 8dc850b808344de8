/*
 * Maps telephone numbers and two-letter country codes to rows of a static country table, and maps
 * rows back to calling codes and IDD values. Every lookup scans ctable in row order and returns on
 * the first match, so row order decides which country wins when several prefixes fit one number.
 * The SHARED column decides which rows can claim a number. Numbers starting with "1" that no row
 * claims go to the area-code table atable. prefixSanityCheck walks the same table and reports
 * prefix collisions and malformed offset columns. All state is static, and the column index fields
 * are mutable public ints, so every lookup depends on them keeping their initial values.
 */
package com.qualavan.ccpal.helpers;

/**
 * Holds only static data and static methods, so callers use it without creating an instance.
 */
public class CountryPrefix {
    // column indexes of the country table
    public static int CODE = 0;
    /**
     * PREFIX holds the calling code as one to four digits with no plus sign, such as "1" or
     * "1268". Numbers are matched against it with startsWith, so a number passed in must begin
     * with these digits directly.
     */
    public static int PREFIX = 1;
    /**
     * IDD values such as "00", "011" or "810" are what getInternationalPrefix returns. The "tl"
     * row holds null here.
     */
    public static int IDD = 2;
    /**
     * In getCountryPrefixByNumber and getCountryCode, only rows whose SHARED is null or "1" can
     * match. Rows marked "0" or "-1" are skipped, so a number starting "44" resolves to gb rather
     * than im, and "61" resolves to au rather than cx or cc.
     */
    public static int SHARED = 3;	// whether the prefix is shared with other countries
    /**
     * The offset is stored as a string and may be fractional, as in "5.75" or "-4.5". The "xk" and
     * "ps" rows have only four columns, so reading this index on them throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int GMT_OFFSET = 4;	// GMT offset of its capital city
    /**
     * CAPITAL and COUNTRY exist only in seven-column rows. The four-column rows "xk" and "ps" lack
     * both.
     */
    public static int CAPITAL = 5;	// capital city name
    public static int COUNTRY = 6;	// country name

    /**
     * Every row has a non-null CODE and PREFIX, but rows are four or seven entries long. Several
     * prefixes repeat ("1" four times, plus "61", "44", "7" and "381"), and which of them a lookup
     * reaches depends on row position and the SHARED mark.
     */
    public static final String[][] ctable = {
        //CODE,  PREFIX,  IDD,  SHARED, OFFSET, CAPITAL, COUNTRY, (SHARED=null:non-sharing; "1":unique sharing; "0":shared but not decided)
        {"ag",  "1268", "011",null,    "-4",   "Saint John's", "Antigua and Barbuda"},
        {"af",  "93",   "00", null,    "4.5",  "Kabul", "Afghanistan"},
        {"al",  "355",  "00", null, 	"1",    "Tirana", "Albania"},
        {"dz",  "213",  "00", null,    "1",    "Algiers", "Algeria"},
        {"as",  "1684", "011",null,    "-11",  "Pago Pago", "American Samoa"},
        {"at",  "43",   "00", null,    "1",    "Vienna", "Austria"},
        {"ad",  "376",  "00", null,    "1",	"Andorra La Vella", "The Principality of Andorra"},
        {"au",  "61",   "0011","1",    "10",   "Canberra", "Australia"},	// set to 1 (sharing prefix)
        {"bs",  "1242", "011",null,    "-5",   "Nassau", "Bahamas"},
        {"bh",  "973",  "00", null,    "3",    "Manama", "Bahrain"},
        {"bd",  "880",  "00", null,    "6",    "Dhaka", "Bangladesh"},
        {"bb",  "1246", "011",null,    "-4",   "Bridgetown", "Barbados"},
        {"by",  "375",  "810",null,    "3",    "Minsk", "Belarus"},
        {"be",  "32",   "00", null,    "1",    "Brussels", "Belgium"},
        {"bz",  "501",  "00", null,    "-6",   "Belmopan", "Belize"},
        {"bj",  "229",  "00", null,    "1",    "Porto-Novo", "Benin"},
        {"bm",  "1441", "011",null,    "-4",   "Hamilton", "Bermuda"},
        {"bt",  "975",  "00", null,    "6",    "Thimphu", "Bhutan"},
        {"bo",  "591",  "0010", null,  "-4",   "Sucre", "Bolivia"},
        {"ba",  "387",  "00", null,    "1",    "Sarajevo", "Bosnia and Herzegovina"},
        {"bw",  "267",  "00", null,    "2",    "Gaborone", "Botswana"},
        {"br",  "55",   "0014",null,   "-3",   "Brasilia", "Brazil"},
        {"vg",  "1284", "011",null,    "-4",   "Road Town", "British Virgin Islands"},
        {"bn",  "673",  "00", null,    "8",    "Bandar Seri Begawan", "Brunei"},
        {"bg",  "359",  "00",  null,	"2",    "Sofia", "Bulgaria"},
        {"bf",  "226",  "00",  null,   "0",    "Ouagadougou", "Burkina Faso"},
        {"mm",  "95",   "00",  null,	"6.5",  "Naypyidaw", "Myanmar"},
        {"bi",  "257",  "00",  null,	"2",    "Bujumbura", "Burundi"},
        {"kh",  "855",  "001", null,	"7",    "Phnom Penh", "Cambodia"},
        {"cm",  "237",  "00",  null,  "1",    "Yaounde", "Cameroon"},
        {"ca",  "1",    "011", "-1",   "-5",   "Ottawa", "Canada"},	// set to -1 (sharing code)
        {"cv",  "238",  "00",  null,	"-1",    "Praia", "Cape Verde"},
        {"ky",  "1345", "011", null,   "-5",   "George Town", "Cayman Islands"},
        {"cf",  "236",  "00",  null,	"1",    "Bangui", "Central African Republic"},
        {"td",  "235",  "15",  null,   "1",    "N'Djamena", "Chad"},
        {"cl",  "56",   "00",  null,	"-4",    "Santiago", "Chile"},
        {"cn",  "86",   "00",  null,	"8",    "Beijing", "China"},
        {"cx",  "61",   "0011", "0",	"7",    "Flying Fish Cove", "Christmas Island"},
        {"cc",  "61",   "0011", "0",	"6.5",  "West Island", "Cocos (Keeling) Islands"},
        {"co",  "57",   "005",  null,  "-5",   "Bogota", "Colombia"},
        {"km",  "269",  "00",  null,	"3",    "Moroni", "Comoros"},
        {"ck",  "682",  "00",  null,	"-10",   "Avarua", "Cook Islands"},
        {"cr",  "506",  "00",  null,	"-6",   "San Jose", "Costa Rica"},
        {"hr",  "385",  "00",  null,  "1",    "Zagreb", "Croatia"},
        {"cu",  "53",   "119", null,  "-5",   "Havana", "Cuba"},
        {"cy",  "357",  "00",  null, 	"2",    "Nicosia", "Cyprus"},
        {"cz",  "420",  "00",  null, 	"1",    "Prague", "Czech Republic"},
        {"cd",  "243",  "00",  null,  "1",    "Kinshasa", "Democratic Republic of the Congo"},
        {"dk",  "45",   "00",  null, 	"1",    "Copenhagen", "Denmark"},
        {"dj",  "253",  "00",  null,	"3",    "Djibouti", "Djibouti"},
        {"dm",  "1767", "011", null,   "-4",   "Roseau", "Dominica"},
        {"do",  "1",    "011", "-1",   "-4",   "Santo Domingo", "Dominican Republic"},	// set to -1 (sharing code)
        {"ec",  "593",  "00",  null,  "-5",   "Quito", "Ecuador"},
        {"eg",  "20",   "00",  null, 	"2",    "Cairo", "Egypt"},
        {"sv",  "503",  "00",  null,	"-6",   "San Salvador", "El Salvador"},
        {"gq",  "240",  "00",  null,  "1",    "Malabo", "Equatorial Guinea"},
        {"er",  "291",  "00",  null,	"3",    "Asmara", "Eritrea"},
        {"ee",  "372",  "00",  null, 	"2",    "Tallinn", "Estonia"},
        {"et",  "251",  "00",  null,	"3",    "Addis Ababa", "Ethiopia"},
        {"fk",  "500",  "00",  null,	"-4",   "Stanley", "Falkland Islands"},
        {"fo",  "298",  "00",  null,	"0",    "Torshavn", "Faroe Islands"},
        {"fj",  "679",  "00",  null,	"12",   "Suva", "Fiji"},
        {"fi",  "358",  "00",  null, 	"2",    "Helsinki", "Finland"},
        {"fr",  "33",   "00",  null, 	"1",    "Paris", "France"},
        {"pf",  "689",  "00",  null,	"-10",   "Papeete", "French Polynesia"},
        {"ga",  "241",  "00",  null,  "1",    "Libreville", "Gabon"},
        {"gm",  "220",  "00",  null,  "0",    "Banjul", "The Gambia"},
        {"ge",  "995",  "810",  null,	"4",    "Tbilisi", "Georgia"},
        {"de",  "49",   "00",  null, 	"1",    "Berlin", "Germany"},
        {"gf",  "594",  "00",  null,	"-3",    "Cayenne", "French Guiana"},
        {"gh",  "233",  "00",  null,  "0",    "Accra", "Ghana"},
        {"gi",  "350",  "00",  null, 	"1",    "Gibraltar", "Gibraltar"},
        {"gr",  "30",   "00",  null, 	"2",    "Athens", "Greece"},
        {"gl",  "299",  "009", null, 	"-3",    "Nuuk", "Greenland"},
        {"gd",  "1473", "011", null,   "-4",   "St. George's", "Grenada"},
        {"gu",  "1671", "011", null,   "10",   "Hagatna", "Guam"},
        {"gt",  "502",  "00",  null,	"-6",    "Guatemala City", "Guatemala"},
        {"gn",  "224",  "00",  null,  "0",    "Conakry", "Guinea"},
        {"gw",  "245",  "00",  null,  "0",    "Bissau", "Guinea-Bissau"},
        {"gy",  "592",  "00",  null,	"-4",   "Georgetown", "Guyana"},
        {"ht",  "509",  "00",  null,	"-5",   "Port-au-Prince", "Haiti"},
        {"va",  "379",  "00",  null, 	"1",    "Vatican City", "Vatican City"},
        {"hn",  "504",  "00",  null,	"-6",   "Tegucigalpa", "Honduras"},
        {"hk",  "852",  "001", null, 	"8",    "Hong Kong", "Hong Kong"},
        {"hu",  "36",   "00",  null, 	"1",    "Budapest", "Hungary"},
        {"is",  "354",  "00",  null, 	"0",    "Reykjavik", "Iceland"},
        {"in",  "91",   "00",  null, 	"5.5",  "New Delhi", "India"},
        {"id",  "62",   "001", null,  "7",    "Jakarta", "Indonesia"},
        {"ir",  "98",   "00",  null, 	"3.5",  "Tehran", "Iran"},
        {"iq",  "964",  "00",  null,	"3",    "Baghdad", "Iraq"},
        {"ie",  "353",  "00",  null,  "0",    "Dublin", "Republic of Ireland"},
        {"im",  "44",   "00",  "0", 	"0",    "Douglas", "Isle of Man"},
        {"il",  "972",  "00",  null, 	"2",    "Jerusalem", "Israel"},
        {"it",  "39",   "00",  null, 	"1",    "Rome", "Italy"},
        {"ci",  "225",  "00",  null,  "0",    "Yamoussoukro", "Ivory Coast"},
        {"jm",  "1876", "011", null,   "-5",   "Kingston", "Jamaica"},
        {"jp",  "81",   "010", null,  "9",    "Tokyo", "Japan"},
        {"jo",  "962",  "00",  null, 	"2",    "Amman", "Jordan"},
        {"kz",  "7",    "810",  "0",   "6",    "Astana", "Kazakhstan"},
        {"ke",  "254",  "000", null,  "3",    "Nairobi", "Kenya"},
        {"ki",  "686",  "00",  null, 	"12",   "Tarawa", "Kiribati"},
        {"xk",  "381",  "00",  "0"},
        {"kw",  "965",  "00",  null, 	"3",    "Kuwait City", "Kuwait"},
        {"kg",  "996",  "00",  null,  "6",    "Bishkek", "Kyrgyzstan"},
        {"la",  "856",  "00",  null,	"7",    "Vientiane", "Laos"},
        {"lv",  "371",  "00",  null, 	"2",    "Riga", "Latvia"},
        {"lb",  "961",  "00",  null, 	"2",    "Beirut", "Lebanon"},
        {"ls",  "266",  "00",  null, 	"2",    "Maseru", "Lesotho"},
        {"lr",  "231",  "00",  null, 	"0",    "Monrovia", "Liberia"},
        {"ly",  "218",  "00",  null, 	"2",    "Tripoli", "Libya"},
        {"li",  "423",  "00",  null, 	"1",    "Vaduz", "Liechtenstein"},
        {"lt",  "370",  "00",  null, 	"2",    "Vilnius", "Lithuania"},
        {"lu",  "352",  "00",  null, 	"1",    "Luxembourg", "Luxembourg"},
        {"mo",  "853",  "00",  null,	"8",    "Macau", "Macau"},
        {"mk",  "389",  "00",  null, 	"1",    "Skopje", "Republic of Macedonia"},
        {"mg",  "261",  "00",  null, 	"3",    "Antananarivo", "Madagascar"},
        {"mq",  "596",  "00",  null,	"-4",    "Martinique", "Martinique"},
        {"mw",  "265",  "00",  null, 	"2",    "Lilongwe", "Malawi"},
        {"my",  "60",   "00",  null, 	"8",    "Kuala Lumpur", "Malaysia"},
        {"mv",  "960",  "00",  null, 	"5",    "Male", "Maldives"},
        {"ml",  "223",  "00",  null,  "0",    "Bamako", "Mali"},
        {"mt",  "356",  "00",  null, 	"1",    "Valletta", "Malta"},
        {"mh",  "692",  "00",  null, 	"12",   "Majuro", "Marshall Islands"},
        {"mr",  "222",  "00",  null,  "0",    "Nouakchott", "Mauritania"},
        {"mu",  "230",  "020", null, 	"4",    "Port Louis", "Mauritius"},
        {"yt",  "262",  "00",  null,  "3",    "Mamoudzou", "Mayotte"},
        {"mx",  "52",   "00",  null,  "-6",   "Mexico City", "Mexico"},
        {"fm",  "691",  "011", null,	"11",   "Palikir", "Federated States of Micronesia"},
        {"md",  "373",  "00",  null, 	"2",    "Chisinau", "Moldova"},
        {"mc",  "377",  "00",  null, 	"1",    "Monaco", "Monaco"},
        {"mn",  "976",  "001", null, 	"8",    "Ulan Bator", "Mongolia"},
        {"me",  "382",  "99",  null, 	"1",    "Podgorica", "Montenegro"},
        {"ms",  "1664", "011", null,	"-4",   "Plymouth", "Montserrat"},
        {"ma",  "212",  "00",  null,	"0",    "Rabat", "Morocco"},
        {"mz",  "258",  "00",  null,	"2",    "Maputo", "Mozambique"},
        {"na",  "264",  "00",  null, 	"1",    "Windhoek", "Namibia"},
        {"nr",  "674",  "00",  null, 	"12",   "Yaren", "Nauru"},
        {"np",  "977",  "00",  null, 	"5.75", "Kathmandu", "Nepal"},
        {"nl",  "31",   "00",  null, 	"1",    "Amsterdam", "Netherlands"},
        {"an",  "599",  "00",  null,	"-4",   "Willemstad", "Netherlands Antilles"},
        {"nc",  "687",  "00",  null, 	"11",   "Noumea", "New Caledonia"},
        {"nz",  "64",   "00",  null, 	"12",   "Wellington", "New Zealand"},
        {"ni",  "505",  "00",  null,	"-6",    "Managua", "Nicaragua"},
        {"ne",  "227",  "00",  null,  "1",    "Niamey", "Niger"},
        {"ng",  "234",  "009", null, 	"1",    "Abuja", "Nigeria"},
        {"nu",  "683",  "00",  null,	"-11",   "Alofi", "Niue"},
        {"nf",  "672",  "00",  "0",  "11.5", "Kingston", "Norfolk Island"},
        {"kp",  "850",  "00",  null,	"9",    "Pyongyang", "North Korea"},
        {"mp",  "1670", "011", null,   "10",   "Capital Hill", "Northern Mariana Islands"},
        {"no",  "47",   "00",  null, 	"1",    "Oslo", "Norway"},
        {"om",  "968",  "00",  null, 	"4",    "Muscat", "Oman"},
        {"pk",  "92",   "00",  null, 	"5",    "Islamabad", "Pakistan"},
        {"pw",  "680",  "00",  null,	"9",    "Melekeok", "Palau"},
        {"pa",  "507",  "00",  null,	"-5",    "Panama", "Panama"},
        {"pg",  "675",  "05",  null, 	"10",    "Port Moresby", "Papua New Guinea"},
        {"py",  "595",  "002", null, 	"-4",    "Asuncion", "Paraguay"},
        {"pe",  "51",   "00",  null, 	"-5",   "Lima", "Peru"},
        {"ph",  "63",   "00",  null,  "8",    "Manila", "Philippines"},
        {"pn",  "870",  "00",  null,	"-8",	"Adamstown", "Pitcairn Islands"},
        {"pl",  "48",   "00",  null, 	"1",    "Warsaw", "Poland"},
        {"ps",  "970",  "00",  null},
        {"pt",  "351",  "00",  null, 	"0",    "Lisbon", "Portugal"},
        {"pr",  "1",    "011", "-1",   "-4",   "San Juan", "Puerto Rico"},	// set to -1 (sharing code)
        {"qa",  "974",  "00",  null, 	"3",    "Doha", "Qatar"},
        {"cg",  "242",  "00",  null,  "1",    "Brazzaville", "Republic of the Congo"},
        {"ro",  "40",   "00",  null,  "2",    "Bucharest", "Romania"},
        {"ru",  "7",    "810",  "1",	"3",    "Moscow", "Russia"},
        {"rw",  "250",  "00",  null, 	"2",    "Kigali", "Rwanda"},
        {"bl",  "590",  "00",  null,	"-4",    "Gustavia", "Saint Barthelemy"},
        {"sh",  "290",  "00",  null, 	"0",    "Jamestown", "Saint Helena, Ascension and Tristan da Cunha"},
        {"kn",  "1869", "011", null,   "-4",   "Basseterre", "Saint Kitts and Nevis"},
        {"lc",  "1758", "011", null,   "-4",   "Castries", "Saint Lucia"},
        {"mf",  "1721", "011", null,   "-4",   "Marigot", "Collectivity of Saint Martin"},
        {"pm",  "508",  "00",  null,	"-3",    "Saint-Pierre", "Saint Pierre and Miquelon"},
        {"vc",  "1784", "011", null,   "-4",   "Kingstown", "Saint Vincent and the Grenadines"},
        {"ws",  "685",  "00",  null,	"-11",    "Apia", "Samoa"},
        {"sm",  "378",  "00",  null, 	"1",    "City of San Marino", "San Marino"},
        {"st",  "239",  "00",  null,  "0",    "Sao Tome", "Sao Tome and Principe"},
        {"sa",  "966",  "00",  null, 	"3",    "Riyadh", "Saudi Arabia"},
        {"sn",  "221",  "00",  null,  "0",    "Dakar", "Senegal"},
        {"rs",  "381",  "99",  "1",   "1",    "Belgrade", "Serbia"},
        {"sc",  "248",  "00",  null,	"4",    "Victoria", "Seychelles"},
        {"sl",  "232",  "00",  null,  "0",    "Freetown", "Sierra Leone"},
        {"sg",  "65",   "001", null,  "8",    "Singapore", "Singapore"},
        {"sk",  "421",  "00",  null, 	"1",    "Bratislava", "Slovakia"},
        {"si",  "386",  "00",  null,  "1",    "Ljubljana", "Slovenia"},
        {"sb",  "677",  "00",  null,	"11",   "Honiara", "Solomon Islands"},
        {"so",  "252",  "00",  null,  "3",    "Mogadishu", "Somalia"},
        {"za",  "27",   "09",  null,  "2",    "Pretoria", "South Africa"},
        {"kr",  "82",   "001", null,  "9",    "Seoul", "South Korea"},
        {"es",  "34",   "00",  null,  "1",    "Madrid", "Spain"},
        {"lk",  "94",   "00",  null,	"5.5",  "Sri Jayawardenapura-Kotte", "Sri Lanka"},
        {"sd",  "249",  "00",  null,  "3",    "Khartoum", "Sudan"},
        {"sr",  "597",  "00",  null,	"-3",   "Paramaribo", "Suriname"},
        {"sz",  "268",  "00",  null, 	"2",    "Lobamba", "Swaziland"},
        {"se",  "46",   "00",  null, 	"1",    "Stockholm", "Sweden"},
        {"ch",  "41",   "00",  null, 	"1",    "Bern", "Switzerland"},
        {"ss",  "211",  "00",  null,  "3",    "Ramciel", "Republic of South Sudan"},
        {"sy",  "963",  "00",  null,  "2",    "Damascus", "Syria"},
        {"tw",  "886",  "002", null, 	"8",    "Taipei City", "Taiwan"},
        {"tj",  "992",  "810",  null, 	"5",    "Dushanbe", "Tajikistan"},
        {"tz",  "255",  "000", null,  "3",    "Dodoma", "Tanzania"},
        {"th",  "66",   "001", null,  "7",    "Bangkok", "Thailand"},
        {"tl",  "670",  null, null,   "9",    "Dili", "East Timor"},
        {"tg",  "228",  "00",  null,  "0",    "Lome", "Togo"},
        {"tk",  "690",  "00",  null,	"-10",   "Nukunonu", "Tokelau"},
        {"to",  "676",  "00",  null,	"13",   "Nuku'alofa", "Tonga"},
        {"tt",  "1868", "011", null,   "-4",   "Port of Spain", "Trinidad and Tobago"},
        {"tn",  "216",  "00",  null,	"1",    "Tunis", "Tunisia"},
        {"tr",  "90",   "00",  null, 	"2",    "Ankara", "Turkey"},
        {"tm",  "993",  "810",  null,	"5",    "Ashgabat", "Turkmenistan"},
        {"tc",  "1649", "011", null,   "-5",   "Cockburn Town", "Turks and Caicos Islands"},
        {"tv",  "688",  "00",  null, 	"12",   "Funafuti", "Tuvalu"},
        {"ug",  "256",  "000", null,  "3",    "Kampala", "Uganda"},
        {"ua",  "380",  "810",  null,	"2",    "Kiev", "Ukraine"},
        {"ae",  "971",  "00",  null, 	"4",    "Abu Dhabi", "United Arab Emirates"},
        {"gb",  "44",   "00",  "1", 	"0",    "London", "United Kingdom"},	// use 1 (as sharing country code)
        {"uy",  "598",  "00",  null,	"-3",   "Montevideo", "Uruguay"},
        {"vi",  "1340", "00",  null,	"-4",   "Charlotte Amalie", "United States Virgin Islands"},
        {"us",  "1",    "011", "-1",   "-5",   "Washington D. C.", "United States of America"},	// set to -1 (sharing code)
        {"uz",  "998",  "810",  null,	"5",    "Tashkent", "Uzbekistan"},
        {"vu",  "678",  "00",  null,  "11",   "Port Vila", "Vanuatu"},
        {"ve",  "58",   "00",  null,  "-4.5", "Caracas", "Venezuela"},
        {"vn",  "84",   "00",  null, 	"7",    "Hanoi", "Vietnam"},
        {"wf",  "681",  "19",  null, 	"12",   "Mata-Utu", "Wallis and Futuna"},
        {"ye",  "967",  "00",  null, 	"3",    "Sana'a", "Yemen"},
        {"zm",  "260",  "00",  null, 	"2",    "Lusaka", "Zambia"},
        {"zw",  "263",  "00",  null,  "2",    "Harare", "Zimbabwe"}
    };
    
    // more detail info for United States and Canada
    // also including some territories
    // if update world prefix, do not forget to check here
    final static String[][] atable = {
        {"ca", "Canada", "204,226,236,249,250,289,306,343,354,365,382,403,416,418,431,437,"+
            "438,450,460,474,506,514,519,579,581,584,587,600,604,613,639,647,672,705,709,"+
            "778,780,782,807,819,825,873,879,902,905,942"},
        {"do", "Dominican Republic", "809, 829, 849"},
        {"pr", "Puerto Rico", "787, 939"},
        {"tf", "Toll-free numbers", "800, 888, 877, 866, 855, 844, 833, 822, 880, 881, 882, 883, 884, 885, 886, 887, 889"}
    };

    /**
     * Compares without regard to case, so "US" and "us" both find the same row. Returns -1 when no
     * row matches, for example for "tf", which appears only in atable. A null cc throws
     * NullPointerException because equalsIgnoreCase is called on it.
     */
    public static int findCountryIndex(String cc) {
        for (int i = 0; i < ctable.length; i++) {
            if (cc.equalsIgnoreCase(ctable[i][CODE])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Uses the same case-insensitive scan as findCountryIndex but returns the PREFIX column. For
     * example, "CA" gives "1" and "cx" gives "61".
     */
    public static String findCountryPrefix(String cc) {
        for (int i = 0; i < ctable.length; i++) {
            if (cc.equalsIgnoreCase(ctable[i][CODE])) {
                return ctable[i][PREFIX];
            }
        }
        // On a miss, passes a message naming the code to MyLog.w and returns an empty string
        // rather than null, so callers must test for "".
        MyLog.w("ccpal", "findCountryPrefix() did not find any match for country: " + cc);
        return "";
    }

    /**
     * Returns the PREFIX of the first row whose prefix begins s and whose SHARED is null or "1".
     * For example, "12685551234" gives "1268" and "61..." gives "61" from au. An empty s matches
     * nothing and returns "". A null s throws NullPointerException at startsWith.
     */
    public static String getCountryPrefixByNumber(String s) {
        for (int i = 0; i < ctable.length; i++) {
            // "1" value in SHARED column means it is the code sharing country
            if ((s.startsWith(ctable[i][PREFIX]) && (ctable[i][SHARED] == null || ctable[i][SHARED].equals("1")))) {
                return ctable[i][PREFIX];
            }
        }
        // The four rows with prefix "1" are marked "-1" and skipped by the loop. A number such as
        // "14165551234", which no four-digit row claims, therefore reaches this line and gets "1".
        if (s.startsWith("1")) {
            return "1";
        }
        return "";
    }

    /**
     * Uses the same eligibility rule as getCountryPrefixByNumber but returns the CODE column. For
     * example, "4420..." gives "gb", "7..." gives "ru" because kz is marked "0", and "381..."
     * gives "rs" because xk is marked "0".
     */
    public static String getCountryCode(String s) {
        if (s == null){
        	return "??";
        }

        for (int i = 0; i < ctable.length; i++) {
        	// "1" value in SHARED column means it is the code sharing country
            if ((s.startsWith(ctable[i][PREFIX]) && (ctable[i][SHARED]==null || ctable[i][SHARED].equals("1")))) {
                return ctable[i][CODE];
            }
        }
        // Numbers with a leading "1" that no four-digit row claimed are resolved by area code.
        // Anything else unmatched, such as "999...", ends at "??".
        if (s.startsWith("1")){
            return getPlus1CountryCode(s);
        }
        return "??";
    }
    
    /**
     * Expects s to start with "1"; its only caller checks that first. It reads the three digits
     * after the leading "1" as an area code and looks them up in atable.
     */
    private static String getPlus1CountryCode(String s) {
        // Short inputs such as "1", "11" or "123" return "us". Because this length test runs
        // first, the "11" check below applies only to strings of four or more characters.
        if (s.length() < 4) {
            return "us";
        }
        // deal with +11, no match is found
        if (s.charAt(1)=='1') {
        	return "";
        }
        
        // Takes the characters at indexes 1 to 3. For example, "18095551234" gives area "809".
        String area = s.substring(1, 4);

        // look up the area code in the detail table
    	for (int i = 0; i < atable.length; i++) {
    		// A substring test on the comma-separated list. For an all-digit area, a match can
    		// only be a whole entry, because every entry is three digits between separators. Rows
    		// are tried in order. "809" returns "do", and "800" returns "tf", which has no ctable
    		// row.
    		if (atable[i][2].contains(area)) {
                return atable[i][0];
            }
        }

        // Any area not listed in atable, such as "212" in "12125551234", falls through to "us".
        return "us";
    }
    
    /**
     * Compares each unordered pair of rows once (j always after i) and then checks each row's
     * shape and offset. Problems are passed to MyLog.e; the method neither throws nor changes the
     * table.
     */
    public static void prefixSanityCheck() {
    	MyLog.d("ccpal", "CountryPrefix:: prefixSanityCheck() called");
    	int i, j;
        // i stops one row short of the end because each pass needs at least one later row j.
        for (i = 0; i < ctable.length - 1; i++) {
        	for (j = i + 1; j < ctable.length; j++) {
        		// Reports when i's prefix begins with j's prefix and j has no SHARED mark. If the
        		// "1" rows were unmarked, every "1xxx" row before them would be reported here.
        		if (ctable[i][PREFIX].startsWith(ctable[j][PREFIX]) && ctable[j][SHARED] == null){
        			MyLog.e("ccpal", "CountryPrefix:: prefixSanityCheck() failed, prefix collides, " + 
        					ctable[i][CODE]+"/"+ctable[i][PREFIX]+" and "+ctable[j][CODE]+"/"+ctable[j][PREFIX]);
        		}
        		
        		// The mirror of the previous test, run with the two rows swapped, so order in the
        		// table does not hide a nested prefix.
        		if (ctable[j][PREFIX].startsWith(ctable[i][PREFIX]) && ctable[i][SHARED] == null){
        			MyLog.e("ccpal", "CountryPrefix:: prefixSanityCheck() failed, prefix collides, " +  
        					ctable[i][CODE]+"/"+ctable[i][PREFIX]+" and "+ctable[j][CODE]+"/"+ctable[j][PREFIX]);
        		}
        		
        		// Equal prefixes pass only when both rows carry a SHARED mark, as au "1" with cx
        		// "0" or us "-1" with ca "-1" do. An equal pair where one row is unmarked also
        		// trips one of the two tests above, so it produces two messages.
        		if (ctable[i][PREFIX].equals(ctable[j][PREFIX]) && (ctable[i][SHARED] == null || ctable[j][SHARED] == null) ){
        			MyLog.e("ccpal", "CountryPrefix:: prefixSanityCheck() failed, " +
        					ctable[i][CODE]+"/"+ctable[i][PREFIX]+" and "+ctable[j][CODE]+"/"+ctable[j][PREFIX]+
        					" are the same but not marked as code sharing");
        		}
        	}
        }
        for (i=0; i<ctable.length; i++){
        	// A five-column row has an offset but no capital and is reported. Four-column rows
        	// such as "xk" and "ps" skip this test and the offset test below. Six-column rows pass
        	// this test.
        	if (ctable[i].length == 5){
        		MyLog.e("ccpal", "CountryPrefix:: prefixSanityCheck() failed at ctable["+i+"], "+ctable[i][CODE]+
        				", must have capital city with gmt offset");
        	}
        	// checking for validity of ctable[i][GMT_OFFSET]
        	if (ctable[i].length >= 5) {
        		try{
        			// The accepted range is inclusive, so "-12" and "13" pass while "13.5" or
        			// "-12.5" are reported. In the current table, the offsets run from "-11" to
        			// "13".
        			float offset = Float.parseFloat(ctable[i][GMT_OFFSET]);
        			if (offset < -12f || offset > 13f) {
        				MyLog.e("ccpal", "CountryPrefix:: prefixSanityCheck() failed at ctable["+i+"], "+ctable[i][GMT_OFFSET]+
        						" is out of range");
        			}
        		} catch (NumberFormatException e) {
        			// A non-numeric offset, such as a value carrying letters, lands here and is
        			// reported instead of stopping the scan of the remaining rows.
        			MyLog.e("ccpal", "CountryPrefix:: prefixSanityCheck() failed at ctable["+i+"], "+ctable[i][GMT_OFFSET]+
        					" is not a valid float");
        		}
        	}
        }
    }
    
    /**
     * Unlike the other number lookups, this one ignores SHARED and returns the IDD of the first
     * row whose prefix begins s. For example, "7..." gives kz's "810" and "44..." gives im's "00".
     * A "1" number not claimed by a row placed before ca, such as "1345...", gets ca's "011". A
     * match on "670" returns tl's null IDD. A null s returns "".
     */
    public static String getInternationalPrefix(String s) {
    	if (s == null){
    		return "";
    	}
    	for (int i = 0; i < ctable.length; i++) {
            if (s.startsWith(ctable[i][PREFIX])) {
                return ctable[i][IDD];
            }
        }
    	// On a miss, passes a message naming the number to MyLog.w and returns an empty string.
    	MyLog.w("ccpal", "getInternationalPrefix() cannot find the international prefix for number "+s);
        return "";
    }
}
