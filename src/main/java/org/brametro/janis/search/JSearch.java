/*
 * Turns free query text into results: it splits the text on whitespace, matches single words and
 * runs of up to six words to typed tokens through a fixed parser list, groups adjacent same-type
 * tokens, then evaluates the groups with a new JSEvaluatorBasic. The read connections are shared
 * by the library and material parsers and by the evaluator. The first parser that returns a token
 * wins, so the order in initializeParsers decides which parser claims ambiguous text.
 */
package org.brametro.janis.search;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.brametro.janis.connection.pool.JanisReadConnections;

public class JSearch {
	private static final Logger logger = Logger.getLogger(JSearch.class);

	private final JanisReadConnections readConnections;
	private final List<JSParser> parsers;

	public JSearch(JanisReadConnections readConnections) {
		this.readConnections = readConnections;
		this.parsers = new ArrayList<JSParser>();
		initializeParsers();
	}

	private void initializeParsers(){
		parsers.add(new JSParserViewType());
		parsers.add(new JSParserEXFORId());
		parsers.add(new JSParserLibrary(readConnections));
		parsers.add(new JSParserMaterial(readConnections));
		parsers.add(new JSParserReaction());
	}
	
	public JSResults search(String text) {
		List<String> words = lexer(text);
		if(logger.isDebugEnabled())logger.debug(words.size()+" words");
		JSPhrase phrase = parser(words);
		if(logger.isDebugEnabled())logger.debug(" parsed="+phrase);
		phrase = mergeTokens(phrase);
		if(logger.isDebugEnabled())logger.debug(" merged="+phrase);
		JSPhraseGrouped phraseGrouped = groupSameTypeTokens(phrase);
		if(logger.isDebugEnabled())logger.debug("grouped="+phraseGrouped);
		JSResults results = evaluator(phraseGrouped);
		if(logger.isDebugEnabled())logger.debug(results);
		return results;
	}

	private List<String> lexer(String text) {
		String delims = " \t\r\n";
		// Splits on spaces, tabs, CR and LF; runs of delimiters yield no empty words, so blank
		// text gives an empty list.
		StringTokenizer st = new StringTokenizer(text, delims);
		List<String> words = new ArrayList<String>();
		while(st.hasMoreTokens()){
			String word = st.nextToken();
			words.add(word);
		}
		return words;
	}

	private JSPhrase parser(List<String> words){
		final int maxAtOnce = 6;
		List<JSToken> tokens = new ArrayList<JSToken>();
		int nbWords = words.size();
		for(int i=0; i<nbWords; i++){
			String word = words.get(i);
			JSToken tok = null;
			// try the longest run of consecutive words first
			for(int nAtOnce=maxAtOnce; nAtOnce>1; nAtOnce--){
				// A run is tried only if i+nAtOnce does not pass the end; e.g. with 3 words at
				// i=0, runs of 6 to 4 are skipped.
				if(i<nbWords-nAtOnce+1){
					StringBuilder sbConcatWords = new StringBuilder(word);
					for(int j=1; j<nAtOnce; j++)sbConcatWords.append(' ').append(words.get(i+j));
					tok = parse(sbConcatWords.toString());
					if(tok!=null){
						// Skips the run's other words; the outer i++ then moves past it.
						i += nAtOnce-1;
						break;
					}
				}
			}
			if(tok==null){
				tok = parse(word);
			}
			// A word that no parser accepts becomes a JSTokenString, so no word is dropped.
			tokens.add(tok!=null?tok:new JSTokenString(word));
		}
		return new JSPhrase(tokens);
	}

	private JSToken parse(String word){
		for(JSParser parser : parsers){
			JSToken token = parser.parse(word);
			if(token!=null)return token;
		}
		return null;
	}

	private JSPhrase mergeTokens(JSPhrase phrase){
		return phrase;
	}

	private JSPhraseGrouped groupSameTypeTokens(JSPhrase phrase){
		List<JSToken> tokens = phrase.getTokens();
		List<List<JSToken>> tokensGroups = new ArrayList<List<JSToken>>(tokens.size());
		for(int i=0; i<tokens.size(); i++){
			JSToken ti = tokens.get(i);
			List<JSToken> currGroup = new ArrayList<JSToken>();
			currGroup.add(ti);
			int j = i++;
			for(; i<tokens.size() && tokens.get(i).getType().equals(ti.getType()); i++){
				currGroup.add(tokens.get(i));
			}
			// j marks the group start, so this always holds; stepping back lets the outer i++ land
			// on the first token of another type, e.g. types A A B give groups [A,A] and [B].
			if(i>j)i--;
			tokensGroups.add(currGroup);
		}
		return new JSPhraseGrouped(tokensGroups);
	}

	private JSResults evaluator(JSPhraseGrouped phrase){
		JSEvaluator evaluator = new JSEvaluatorBasic(readConnections);
		return evaluator.evaluate(phrase);
	}
}
