/*
 * Maintains line-based UTF-8 text files under a base directory: the user synonym file and a delete
 * file listing system synonym lines that were removed. The system file itself is only read
 * elsewhere. Add, update and delete each rewrite or append to the user file and the delete file,
 * so that the next index build, which drops system lines found in the delete file, reflects the
 * edit. Every public mutator is static synchronized, so their read-modify-write cycles do not
 * interleave within one JVM; loadDelSynonym is not synchronized. Failures in add, update and
 * delete are logged and reported as false rather than thrown.
 */
package org.elasticsearch.synonym.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.elasticsearch.common.logging.ESLogger;
import org.elasticsearch.common.logging.Loggers;

public class FileUtils {
	/**
	 * Shared logger for the catch blocks that turn IO failures into a false result.
	 */
	public static ESLogger logger = Loggers.getLogger(FileUtils.class);

	/**
	 * 添加同义词到文件
	 * @param synonym 新增同义词串
	 * @param isSystem 是否系统同义词
	 * @return
	 */
	public synchronized static boolean addSynonymToFile(File baseFile, String synonym, String isSystem) {
		// Stays false for a null or empty synonym, and whenever any file step throws.
		boolean flag = false;
		if (synonym != null && !"".equals(synonym)) {
		    try {
                // Only a system synonym ("1") is restored by dropping it from the delete file; a
                // user synonym ("0") or null takes the branch below.
                if (Constants.ISSYSTEM.equals(isSystem)) {
                    // 如果要添加的目标词为系统词，那么将系统词从系统删除文件中删除
                    removeSynonymFromDeleteFile(baseFile, synonym);
                } else {
                    // A user add of a line that is in the delete file only clears that entry and
                    // appends nothing. For example, after the system line "a,b" is deleted,
                    // re-adding "a,b" removes it from the delete file, so the next build stops
                    // filtering it out of the system file and no duplicate user line is written.
                    Set<String> deleteSynonym = loadDelSynonym(baseFile);
                    if (deleteSynonym.contains(synonym)) {
                        // 如果要添加的目标词被删除，那么将此目标词从系统删除文件中删除
                        removeSynonymFromDeleteFile(baseFile, synonym);
                    } else {
                        File synonymFile = new File(baseFile, Constants.userSynonymFilePath);
                        // Opened in append mode, with the line break written before the text, so
                        // entries are separated by leading breaks. The file can therefore begin
                        // with an empty line, which every reader here skips.
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(synonymFile, true),
                                "utf-8"));
                        writer.newLine();
                        writer.write(synonym);
                        writer.close();
                    }
                }
                flag = true;
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
		}
		return flag;
	}

	/**
	 * 从系统删除同义词文件中删除添加的同义词
	 * @param synonym 需要删除的同义词串
	 * @return false
	 */
	public synchronized static boolean removeSynonymFromDeleteFile(File baseFile,  String synonym) throws Exception {
		// Reads the whole delete file and keeps every line except those exactly equal to synonym,
		// so all duplicates go at once and blank lines are dropped too. It then rewrites the file.
		// It always returns false, so callers rely only on the absence of an exception. A missing
		// delete file makes FileInputStream throw.
		File delFile = new File(baseFile, Constants.synonymDelFilePath);
		List<String> delList = new ArrayList<String>();
		BufferedReader delReader = new BufferedReader(new InputStreamReader(
				new FileInputStream(delFile), "utf-8"));
		String delSynonym = null;
		while ((delSynonym = delReader.readLine()) != null) {
			if (!"".equals(delSynonym)) {
				if (!synonym.equals(delSynonym)) {
					delList.add(delSynonym);
				} else {
					continue;
				}
			}
		}
		delReader.close();
		
		// The file is truncated only after it has been fully read into delList, so the kept lines
		// are never lost to the truncation itself.
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(delFile, false), "utf-8"));
		for( String string : delList ) {
		    writer.write(string);
		    writer.newLine();
		}
		writer.flush();
		writer.close();

		return false;
	}
	
	
	/**
	 * 同义词更新，规则如下：
	 * 1、如果要修改的同义词为用户自定义的，那么重写用户自定义同义词文件：去掉旧同义词，加入新同义词，
	 *    新同义词如果在系统删除文件中，那么从系统删除文件中删除该词，不写入用户自定义同义词文件
	 * 2、如果为系统同义词：将第一个旧同义词保存到系统删除文件中，新同义词添加到用户自定义同义词文件中
	 * @param oldList 要更新的源同义词串
	 * @param newSynonymList 将要转换为的目标同义词串
	 * @param isSystem 是否系统同义词
	 * @return true | false
	 */
	public synchronized static boolean updateSynonymToFile(File baseFile, List<String> oldList, List<String> newSynonymList, String isSystem) {
		boolean flag = false;
		// Null lists or an empty new list return false without touching any file; an empty oldList
		// is not rejected here.
		if (oldList == null || newSynonymList == null || newSynonymList.size() == 0) {
			return flag;
		}
		// The list is copied so the caller's list is not changed. New lines come first and
		// surviving old lines follow. Example: user file "a,b" and "c,d", oldList ["a,b"], new
		// ["a,b,e"] give the target ["a,b,e","c,d"].
		List<String> targetList = new ArrayList<String>(newSynonymList);
		try {
			// Any flag other than "1", including null, takes the user branch.
			if (isSystem == null || !isSystem.equals(Constants.ISSYSTEM)) {
				// 更新的是用户自定义同义词
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						new FileInputStream(new File(baseFile, Constants.userSynonymFilePath)),
						"utf-8"));
				String lineString = null;
				while ((lineString = reader.readLine()) != null) {
					if (!"".equals(lineString)) {
						boolean isOld = false;
						// Comparison is on exact whole lines; a line equal to any oldList entry is
						// left out of the rewrite.
						for (String string : oldList) {
							if (lineString.equals(string)) {
								isOld = true;
								break;
							}
						}
						if( !isOld ) {
							// 不在旧的同义词
							targetList.add(lineString);
						}
					}
				}
				reader.close();
				File synonymFile = new File(baseFile, Constants.userSynonymFilePath);
				// 更新完成以后需要保存到文件中，这里需要判断要保存的同义词是否在系统删除词文件中
				// The delete file is read before the user file is truncated, so a failed read
				// leaves the user file as it was.
				Set<String> delSynonymSet = loadDelSynonym(baseFile);
				// Truncates the user file; the target lines are written back one by one below.
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(synonymFile, false), "utf-8"));
				try {
					for( String string : targetList ) {
					    // 如果同义词在删除的同义词文件中，就将其从删除的同义词文件中去掉
					    // 如果同义词未被删除那么直接保存到用户自定义的同义词文件中
					    if( delSynonymSet.contains(string) ) {
					        FileUtils.removeSynonymFromDeleteFile(baseFile, string);
					    }else {
					        writer.newLine();
					        writer.write(string);
					    }
					}
				} finally {
					writer.close();
				}
			} else {
				// 更新的是系统同义词
				addSynonymOnDeleteFile(baseFile, oldList.get(0), targetList);
			}
			// Reached only if no step threw. For a system update only oldList's first entry goes
			// to the delete file, and an empty oldList throws there, is logged, and yields false.
			flag = true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return flag;
	}

	
    /**
     * 将源同义词保存到系统删除同义词文件，并将目标同义词追加到用户自定义同义词文件
     * @param baseFile
     * @param srcSynonym
     * @param targetSynonym
     * @return false
     */
    public synchronized static boolean addSynonymOnDeleteFile(File baseFile, String srcSynonym, List<String> targetSynonym)
            throws Exception {
        // 将删除的旧同义词添加到系统删除文件中
        BufferedWriter deleteWrite = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(baseFile,
                Constants.synonymDelFilePath), true), "utf-8"));
        // The source line is appended to the delete file before the target check, so it is
        // recorded even when there are no replacements, as when a system synonym is deleted
        // outright.
        deleteWrite.newLine();
        deleteWrite.write(srcSynonym);
        deleteWrite.close();

        // Both exits return false; the callers treat the absence of an exception as success.
        if (targetSynonym == null || targetSynonym.size() == 0) {
            return false;
        }

        // 删除成功之后将新同义词添加到用户自定义同义词文件中
        BufferedWriter userWrite = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(baseFile,
                Constants.userSynonymFilePath), true), "utf-8"));
        // The delete set is loaded after srcSynonym was appended. A target equal to the source is
        // therefore found there and removed again instead of being written to the user file.
        // Updating system "a,b" to ["a,b"] leaves both files as they were.
        Set<String> delSynonymSet = loadDelSynonym(baseFile);
        for (String string : targetSynonym) {
            if (delSynonymSet.contains(string)) {
                removeSynonymFromDeleteFile(baseFile,string);
            }else {
                // 将同义词写入，结束之后刷新，然后再进行索引更新
                userWrite.newLine();
                userWrite.write(string);
            }
        }
        // The user writer stays open while removeSynonymFromDeleteFile rewrites a different file,
        // so the two do not clash.
        userWrite.flush();
        userWrite.close();

        return false;
    }
	
	/**
	 * 同义词删除功能，该功能规则如下：
	 * 1、用户自定义同义词，从用户自定义同义词文件中删除该同义词串
	 * 2、系统同义词，将删除的同义词保存到删除同义词的文件中，然后将其他同义词保存到用户定义的同义词中
	 * @param srcSynonym 要删除的源同义词串
	 * @return	true | false
	 */
	public synchronized static boolean deleteSynonymOnFile(File baseFile, String srcSynonym, List<String> targetSynonym, String isSystem) {
		// In the user branch the flag also marks whether the source line was seen, which decides
		// whether the file is rewritten.
		boolean flag = false;
		if (srcSynonym != null && !"".equals(srcSynonym)) {
			// A caller's non-null list is mutated: the remaining user lines are appended after
			// whatever entries it already holds.
			if( targetSynonym == null ) {
				targetSynonym = new ArrayList<String>();
			}
			try {
				if (isSystem == null || !isSystem.equals(Constants.ISSYSTEM)) {
					// 删除的是用户自定义同义规则
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							new FileInputStream(new File(baseFile,
							        Constants.userSynonymFilePath)), "utf-8"));
					String lineString = null;
					while ((lineString = reader.readLine()) != null) {
						// Each line equal to srcSynonym is dropped, and the other non-empty lines
						// are collected in file order.
						if (!"".equals(lineString) && !srcSynonym.equals(lineString)) {
							targetSynonym.add(lineString);
						} else {
							flag = true;
						}
					}
					reader.close();
					// Returns false without rewriting when nothing matched.
					if (!flag) {
						return flag;
					}
					File synonymFile = new File(baseFile, Constants.userSynonymFilePath);
					// Truncating rewrite of the user file from targetSynonym.
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(synonymFile, false), "utf-8"));
					for( String string : targetSynonym ) {
					    writer.newLine();
					    writer.write(string);
					}
					
					writer.close();
				} else {
					// 删除的是系统自带的同义词
					addSynonymOnDeleteFile(baseFile, srcSynonym, targetSynonym);
				}
				// Reached only when no exception occurred in either branch.
				flag = true;
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		return flag;
	}
	
	/**
	 * Not synchronized, and it throws if the delete file is missing. Blank lines are skipped and
	 * duplicates collapse in the HashSet, so the result only answers membership by exact line.
	 */
	public static Set<String> loadDelSynonym(File baseFile) throws Exception {
		BufferedReader delReader = new BufferedReader(new InputStreamReader(
				new FileInputStream(new File(baseFile, Constants.synonymDelFilePath)), "utf-8"));
		String delSynonym = null;
		Set<String> delSet = new HashSet<String>(); 
		while ((delSynonym = delReader.readLine()) != null) {
			if (!"".equals(delSynonym)) {
				delSet.add(delSynonym);
			}
		}
		delReader.close();
		
		return delSet;
	}
}
