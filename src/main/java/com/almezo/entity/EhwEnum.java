/*
 * Names the app's page sections and gives each a fixed integer code. The static valueOf(int) turns
 * a code back into its constant, and value() returns a constant's code.
 */
package com.almezo.entity;

/******************************************  
*类 名 称：EhwEnum
*描    述：electricalhomewashing系统的枚举配置集
********************************************/ 
public enum EhwEnum {
	MainPage(-1), // 首页
	DailyWashingPage(1), // 服装
	HomeTextilePage(2), // 家纺
	ShoesBootsPage(3), // 鞋靴
	OtherPage(4), // 衣物清洗
	LuxuryCarePage(5); // 织物养护

	private int value = 0;

	private EhwEnum(int value) {    
		this.value = value;
	}

	// 按数值取得对应的枚举项，无匹配时返回 null
	public static EhwEnum valueOf(int value) {
		EhwEnum ee;
		switch (value) {
		case -1:
			ee = MainPage;
			break;
		case 1:
			ee = DailyWashingPage;
			break;
		case 2:
			ee = HomeTextilePage;
			break;
		case 3:
			ee = ShoesBootsPage;
			break;
		case 4:
			ee = OtherPage;
			break;
		case 5:
			ee = LuxuryCarePage;
			break;
		default:
			ee = null;
			break;
		}
		return ee;
	}

	public int value() {
		return this.value;
	}
}
