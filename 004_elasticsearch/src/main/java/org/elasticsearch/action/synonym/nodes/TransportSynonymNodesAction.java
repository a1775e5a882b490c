/*
 * Runs synonym maintenance on the targeted nodes: a SynonymNodesRequest is split into per-node
 * SynonymNodeRequest copies, each node runs nodeOperation on the management pool, and newResponse
 * gathers the replies into one SynonymNodesResponse. nodeOperation dispatches on the request type
 * to add, delete or update an entry in both a synonym file and an index under the config
 * directory, or to query that index by word or by page. Changes write the file first and touch the
 * index only if that write succeeded.
 */
package org.elasticsearch.action.synonym.nodes;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.elasticsearch.ElasticSearchException;
import org.elasticsearch.action.support.nodes.TransportNodesOperationAction;
import org.elasticsearch.cluster.ClusterName;
import org.elasticsearch.cluster.ClusterService;
import org.elasticsearch.common.inject.Inject;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.env.Environment;
import org.elasticsearch.synonym.util.FileUtils;
import org.elasticsearch.synonym.util.SynonymIndexUtil;
import org.elasticsearch.synonym.util.TypeConstant;
import org.elasticsearch.threadpool.ThreadPool;
import org.elasticsearch.transport.TransportService;

public class TransportSynonymNodesAction
		extends
		TransportNodesOperationAction<SynonymNodesRequest, SynonymNodesResponse, SynonymNodeRequest, SynonymNodeResponse> {

	/**
	 * Gives access to the config directory that holds the synonym file and index.
	 */
	private Environment env;

	@Inject
	public TransportSynonymNodesAction(Settings settings, ClusterName clusterName, ThreadPool threadPool,
			ClusterService clusterService, TransportService transportService, Environment env) {
		super(settings, clusterName, threadPool, clusterService, transportService);
		this.env = env;
		// Builds the synonym index from the config directory once, when the action is constructed,
		// before it serves any request.
		SynonymIndexUtil.buildIndex(env.configFile());
	}

	@Override
	protected boolean accumulateExceptions() {
		// Failed nodes are not collected as exceptions; newResponse below skips any slot that does
		// not hold a SynonymNodeResponse.
		return false;
	}

	@Override
	protected String executor() {
		return ThreadPool.Names.MANAGEMENT;
	}

	@Override
	protected SynonymNodeRequest newNodeRequest() {
		return new SynonymNodeRequest();
	}

	@Override
	protected SynonymNodeRequest newNodeRequest(String nodeId, SynonymNodesRequest request) {
		return new SynonymNodeRequest(nodeId, request);
	}

	@Override
	protected SynonymNodeResponse newNodeResponse() {
		return new SynonymNodeResponse();
	}

	@Override
	protected SynonymNodesRequest newRequest() {
		return new SynonymNodesRequest();
	}

	@Override
	protected SynonymNodesResponse newResponse(SynonymNodesRequest request, AtomicReferenceArray nodesResponses) {
		List<SynonymNodeResponse> nodeResponses = new ArrayList<SynonymNodeResponse>();
		for (int i = 0; i < nodesResponses.length(); i++) {
			Object resp = nodesResponses.get(i);
			if (resp instanceof SynonymNodeResponse) {
				nodeResponses.add((SynonymNodeResponse) resp);
			}
		}
		return new SynonymNodesResponse(clusterName, nodeResponses.toArray(new SynonymNodeResponse[nodeResponses
				.size()]));
	}

	@Override
	protected SynonymNodeResponse nodeOperation(SynonymNodeRequest request) throws ElasticSearchException {

		// Stays true for the query types and for an unknown type, so there it does not signal
		// success of anything.
		boolean flag = true;
		StringBuilder result = new StringBuilder();
		String type = request.getType();
		if (TypeConstant.ADDSYNONYM.equals(type)) {
			flag = addSynonym(env.configFile(), request.getSynonymWord());
		} else if (TypeConstant.DELETESYNONYM.equals(type)) {
			flag = deleteSynonym(env.configFile(), request.getSynonymWord());
		} else if (TypeConstant.UPDATESYNONYM.equals(type)) {
			// Both word lists are ";"-separated, so "a;b" becomes [a, b]; this branch needs
			// synonymWord and targetSynonymWord to be non-null.
			String[] srcArr = request.getSynonymWord().split(";");
			List<String> srcList = new ArrayList<String>();
			srcList.addAll(Arrays.asList(srcArr));
			List<String> targetList = new ArrayList<String>();
			targetList.addAll(Arrays.asList(request.getTargetSynonymWord().split(";")));
			flag = updateSynonym(env.configFile(), srcList, targetList);
		} else if (TypeConstant.QUERYINDEXBYWORD.equals(type)) {
			List<String> resultList = SynonymIndexUtil.querySynonymIndex(env.configFile(), request.getSynonymWord());
			// Each hit is followed by ";", so hits a and b give "a;b;".
			for (String string : resultList) {
				result.append(string).append(";");
			}
		} else if (TypeConstant.QUERYINDEXBYPAGE.equals(type)) {
			// The page value is 1-based on input and turned 0-based: "3" becomes 2, while "0",
			// empty, null or unparsable text all leave page at 0.
			String pageNum = request.getQuerySize();
			int page = 0;
			if (pageNum == null || "".equals(pageNum)) {
			} else {
				try {
					page = Integer.parseInt(pageNum);
					if(page>0){
						page = page -1;
					}
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
			// For paging, synonymWord carries the row count rather than a word: "10" gives 10, and
			// empty or unparsable text leaves 0.
			String rowNumStr = request.getSynonymWord();
			int rowNum = 0;
			if (rowNumStr == null || "".equals(rowNumStr)) {
			} else {
				try {
					rowNum = Integer.parseInt(rowNumStr);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
			List<String> resultList = SynonymIndexUtil.queryIndexByRowNum(env.configFile(), page, rowNum);
			for (String string : resultList) {
				result.append(string).append(";");
			}
		}
		// The reply is tagged with the local node so the caller can tell which node reported each
		// flag and result.
		SynonymNodeResponse resp = new SynonymNodeResponse(clusterService.state().nodes().localNode());
		resp.setFlag(flag);
		resp.setResult(result.toString());
		return resp;
	}

	/*
	 * 更新同义词
	 */
	private boolean updateSynonym(File configFile, List<String> srcList, List<String> targetList) {
		// The first source word decides which synonym set the entry belongs to; an empty list
		// passes null.
		String synonymWord = null;
		if (srcList != null && srcList.size() > 0) {
			synonymWord = srcList.get(0);
		}
		// A null answer means the word could not be classified, so nothing is changed.
		String isSystem = SynonymIndexUtil.isSystemSynonym(configFile, synonymWord);
		if (isSystem == null) {
			return false;
		}
		boolean fileFlag = FileUtils.updateSynonymToFile(configFile, srcList, targetList, isSystem);
		boolean indexFlag = false;
		if (fileFlag) {
			// The index is updated only after the file update succeeds.
			indexFlag = SynonymIndexUtil.updateIndex(configFile, srcList, targetList, isSystem);
		}

		// Both steps must succeed for true; a failed index update does not undo the file change.
		return fileFlag & indexFlag;
	}

	/*
	 * 删除
	 */
	private boolean deleteSynonym(File configFile, String synonymWord) {
		// Classifies the word first so the file removal and the rollback below use the same set.
		String isSystem = SynonymIndexUtil.isSystemSynonym(configFile, synonymWord);
		if (isSystem == null) {
			return false;
		}
		// File removal runs first; the index is only touched if it succeeded.
		boolean fileFlag = FileUtils.deleteSynonymOnFile(configFile, synonymWord, null, isSystem);
		boolean indexFlag = false;
		if (fileFlag) {
			indexFlag = SynonymIndexUtil.deleteSynonym(configFile, synonymWord);
		}
		if (fileFlag && !indexFlag) {// 索引删除失败，回滚文件数据
			FileUtils.addSynonymToFile(configFile, synonymWord, isSystem);
		}
		return fileFlag & indexFlag;
	}

	/*
	 * 添加
	 */
	private boolean addSynonym(File configFile, String synonymWord) {
		// Passing null puts the word in the default set in the file, and the index is updated only
		// if that write worked.
		boolean fileFlag = FileUtils.addSynonymToFile(configFile, synonymWord, null);
		boolean indexFlag = false;
		if (fileFlag) {
			indexFlag = SynonymIndexUtil.addSynonym(configFile, synonymWord);
		}
		// Removes the word from the file again when the file add succeeded and the index add did
		// not.
		if (fileFlag && !indexFlag) {
			// The rollback removes the word from the file with an empty list as its third argument
			// and no set given.
			FileUtils.deleteSynonymOnFile(configFile, synonymWord, new ArrayList<String>(), null);
		}
		// True only when both file and index were changed.
		return fileFlag & indexFlag;
	}

	@Override
	protected String transportAction() {
		// Per-node requests travel under the same name as the cluster action.
		return SynonymNodeAction.NAME;
	}

}
