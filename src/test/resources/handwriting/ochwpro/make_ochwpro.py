# Makes the tiny handwriting model (ochwpro.onnx, char_index.json) the Japanese handwriting test runs.
# It takes the ink as KanaMarks.encode gives it, (1, points, 3): x and y in a unit box, stroke ends;
# the mean x of the points scores "あ", the mean y scores "い": a wide stroke reads あ, a tall one い.
import json, numpy as np, onnx
from onnx import helper, TensorProto, numpy_helper
w = numpy_helper.from_array(np.array([[4, 0], [0, 4], [0, 0]], np.float32), "W")
g = helper.make_graph([
    helper.make_node("ReduceMean", ["X"], ["M"], axes=[1], keepdims=0),
    helper.make_node("MatMul", ["M", "W"], ["L"]),
], "tiny_ochwpro", [helper.make_tensor_value_info("X", TensorProto.FLOAT, [1, "N", 3])],
    [helper.make_tensor_value_info("L", TensorProto.FLOAT, [1, 2])], [w])
m = helper.make_model(g, opset_imports=[helper.make_opsetid("", 13)])
m.ir_version = 8
onnx.checker.check_model(m)
onnx.save(m, "ochwpro.onnx")
json.dump(["あ", "い"], open("char_index.json", "w", encoding="utf-8"), ensure_ascii=False)
