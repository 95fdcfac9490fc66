/*
 * Holds a robot answer reply. parseAnswer converts each param element to an Answer by a JSON round
 * trip, skips elements that throw, and always returns a list, which is empty when param is null.
 */
package com.talrovan.robot.vo;

import com.talrovan.robot.common.utils.comutils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class RobotAnswerVo {

	int status;
	String message;
	List<Answer> param;

	public List<Answer> parseAnswer() {
		List<Answer> answers = new ArrayList<>();

		if (param != null) {
			for (Object a : param) {
				try {
					answers.add(GsonUtils.fromJson(GsonUtils.toJson(a), Answer.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}



		return answers;
	}

	public static class Answer {
		String id;
		String question;
		String answer;

		public String getAnswer() {
			return answer;
		}
	}
}
