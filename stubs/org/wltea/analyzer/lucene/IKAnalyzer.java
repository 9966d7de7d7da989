/*
 * Stand-in for IK Analyzer 3.2's IKAnalyzer, the release for Lucene 3.0, which Maven Central does
 * not serve. It hands the splitting of Chinese text into words on to Lucene's SmartChineseAnalyzer.
 */
package org.wltea.analyzer.lucene;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.cn.smart.SmartChineseAnalyzer;
import org.apache.lucene.util.Version;

public final class IKAnalyzer extends Analyzer {

	private final Analyzer analyzer = new SmartChineseAnalyzer(Version.LUCENE_30);

	public IKAnalyzer() {
		super();
	}

	public TokenStream tokenStream(String fieldName, Reader reader) {
		return analyzer.tokenStream(fieldName, reader);
	}
}
