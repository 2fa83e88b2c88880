package io.dcloud.uni_modules.dsFileopen;

public final class R {
	private R(){}
	public static final class style{
		public static int TransparentActivityTheme=0x7f100128;
		private style(){}
		
	}
}
