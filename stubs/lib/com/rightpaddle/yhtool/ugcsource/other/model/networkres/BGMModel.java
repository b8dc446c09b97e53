// Stand-in for the rightpaddle UGC editor module (com.rightpaddle, a company-internal module, not
// published): one background-music item of the list the server returns (the app only passes it on).
package com.rightpaddle.yhtool.ugcsource.other.model.networkres;

public class BGMModel {
}
